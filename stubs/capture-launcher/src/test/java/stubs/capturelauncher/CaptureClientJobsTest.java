package stubs.capturelauncher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import com.sun.net.httpserver.HttpServer;
import com.sun.tools.attach.VirtualMachine;

import oracle.odc.imageviewer.ImageViewer;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.AboutForm;
import oracle.oddc.client.BatchEditForm;
import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ClientSettings;
import oracle.oddc.client.FormManagerPanel;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.SessionTimeoutForm;
import oracle.oddc.client.SettingsForm;
import oracle.fieldedit.FieldEdit;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchItemEntity;
import oracle.oddc.session.BatchLockEntity;
import oracle.importdriver.FileImportDialog;
import oracle.rmc.RMCApplicationContext;
import stubs.captureserver.CaptureServer;

import org.netbeans.swing.outline.Outline;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The capture client's jobs as a user runs them: the launcher signs in to the capture-server
 * stand-in and shows the client; the tests press the client's own buttons and menu items.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CaptureClientJobsTest {
    /**
     * Created once for the class, so all tests share it as user.home, the preferences file, the
     * server's storage, the generated pages and the agent jar.
     */
    @TempDir
    static Path home;
    private static HttpServer server;
    private static FormManagerPanel panel;

    @BeforeAll
    static void launch() throws Exception {
        // Set before Launcher.launch, whose startFramework puts the framework cache under
        // user.home's .oracle_capture folder, so each run gets a fresh cache in the temporary
        // home.
        System.setProperty("user.home", home.toString());
        System.setProperty("rmc.preferences", home.resolve("preferences.properties").toString());
        // Port 0 lets the server pick a free port, so rmc.serverURL can only be set after it has
        // started.
        server = CaptureServer.start(0, home.resolve("server").toFile());
        System.setProperty("rmc.serverURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Path script = home.resolve("extension.js");
        // The extension script sets a note with the page count when a scan completes; the
        // extension test checks the text it builds, e.g. "Captured 1 pages" for a one-page import.
        Files.write(script, Arrays.asList("function BatchScanComplete(event) {",
                "  event.getBatch().setNote('Captured ' + event.getBatch().getItems().size() + ' pages');", "}"));
        // With a non-null user, launch signs in directly with no dialog; it is not called through
        // main, so exitOnClose stays false and closing or restarting never stops this JVM.
        panel = Launcher.launch(new String[] {"-debugscript", script.toString()}, "capture", "capture");
        // launch returns as soon as the panel is in the frame, but the client may still be
        // building its main form, so the tests wait for it.
        waitFor(() -> panel.getCurrentPanel() instanceof BatchEditForm, "main screen");
    }

    @AfterAll
    static void stop() {
        // Only the HTTP server is stopped; the framework and the frame stay until the JVM ends.
        server.stop(0);
    }

    @Test
    @Order(1)
    void signInShowsTheMainScreenWithWorkspacesAndProfiles() {
        assertEquals("capture", CaptureStateManager.getCurrentUser());
        assertEquals("Accounts Payable", CaptureStateManager.getWorkspaces().values().iterator().next().getName());
        assertEquals("Invoices", CaptureStateManager.getActiveProfile().getName());
        assertTrue(RMCApplicationContext.getRmcApplicationContext().getParentFrame().isShowing());
    }

    @Test
    @Order(2)
    void importingFilesCreatesABatch() throws Exception {
        // One document per file, so two pages give two items, and the imported batch becomes the
        // active one.
        CaptureBatch batch = importBatch(page("first"), page("second"));
        assertEquals(2, batch.getItems().size());
        assertEquals(batch, CaptureStateManager.getActiveBatch());
    }

    @Test
    @Order(3)
    void releaseSendsTheBatchToItsReleaseProcess() throws Exception {
        CaptureBatch batch = importBatch(page("release"));
        chooseAndPress("mbtnRelease", "Commit");
        // After release the client may either drop the batch from its list or keep it marked
        // PROCESSING, so either counts.
        waitFor(() -> !CaptureStateManager.getBatches().contains(batch) || batch.getBatchEntityState() == CaptureBatch.BATCH_ENTITY_STATE_PROCESSING, "release");
        BatchEntity released = ServerManager.getClientBeanPort().findBatchByID(batch.getBatchId());
        assertEquals(CaptureBatch.BATCH_ENTITY_STATE_PROCESSING, released.getState());
        // The released pages are stored under the server's files folder.
        assertTrue(home.resolve("server/files").toFile().list().length > 0);
    }

    @Test
    @Order(4)
    void unlockGivesUpTheLockAndSelectingTheBatchTakesItAgain() throws Exception {
        CaptureBatch batch = importBatch(page("unlock"));
        chooseAndPress("mbtnRelease", ResourceManager.getString("BTN_UNLOCK"));
        // The server must then hold no lock for the batch; selecting it again takes a new lock,
        // whose id must match the server's.
        waitFor(() -> !batch.isLocked(), "unlock");
        assertNull(lockOnServer(batch));
        SwingUtilities.invokeAndWait(() -> select(batch));
        waitFor(batch::isLocked, "lock");
        assertEquals(batch.getBatchLockEntityId(), lockOnServer(batch).getId());
    }

    @Test
    @Order(5)
    void deleteRemovesTheBatchAfterTheUserConfirms() throws Exception {
        CaptureBatch batch = importBatch(page("delete"));
        click(panel, "btnDeleteBatch");
        // Delete asks for confirmation; once the batch is gone, the server throws when asked for
        // it.
        pressOption("Yes");
        waitFor(() -> !CaptureStateManager.getBatches().contains(batch), "delete");
        assertThrows(CaptureException.class, () -> ServerManager.getClientBeanPort().findBatchByID(batch.getBatchId()));
    }

    @Test
    @Order(6)
    void scanningFromTheVirtualScannerCreatesABatchOfItsSheets() throws Exception {
        // Snapshot taken before scanning, so that waitForNewBatch can tell the new batch from
        // existing ones; the virtual feeder gives three sheets here.
        List<CaptureBatch> before = new ArrayList<CaptureBatch>(CaptureStateManager.getBatches());
        chooseSource("Virtual Feeder Scanner");
        click(panel, "btnScanBatch");
        CaptureBatch batch = waitForNewBatch(before, 3);
        assertTrue(batch.getBatchName().startsWith("INV"));
    }

    @Test
    @Order(7)
    void pagesAreShownZoomedAndRotated() throws Exception {
        CaptureBatch batch = importBatch(page("view"));
        ImageViewer viewer = open(batch);
        // page() draws 400 by 300, so a width of 400 means the generated page itself is shown.
        waitFor(() -> viewer.getSourceImage() != null && viewer.getSourceImage().getWidth() == 400, "page shown");
        // Zoom read before the click, so the check only needs it to grow, not reach a set value.
        float zoom = viewer.getZoom();
        click(panel, "btnZoomIn");
        waitFor(() -> viewer.getZoom() > zoom, "zoom in");
        click(panel, "btnRotateRight");
        // Rotating right swaps the sides: 400 by 300 becomes 300 by 400.
        waitFor(() -> viewer.getSourceImage().getWidth() == 300 && viewer.getSourceImage().getHeight() == 400, "rotated page");
    }

    @Test
    @Order(8)
    void indexFieldsAreValidatedPickedAndLookedUp() throws Exception {
        CaptureBatch batch = importBatch(page("fields"));
        open(batch);
        CaptureDocument document = batch.getDocuments().get(0);
        // 2000000 is refused, so Tab leaves the focus on fAmount; 250.50 is accepted and stored as
        // typed.
        key("fAmount", "2000000", true);
        assertEquals("fAmount", onEdt(() -> fieldEdit().getActiveField().getFieldName()));
        key("fAmount", "250.50", true);
        waitFor(() -> "250.50".equals(document.getFields().get("fAmount").getValue()), "amount stored");
        // Picking the department's second entry must store FIN and narrow the cost center list to
        // the single entry Ledger.
        SwingUtilities.invokeAndWait(() -> {
            fieldEdit().setActiveField("fDepartment");
            ((JComboBox<?>) editor("fDepartment")).setSelectedIndex(1);
            tab("fDepartment");
        });
        waitFor(() -> "FIN".equals(document.getFields().get("fDepartment").getValue())
                && ((JComboBox<?>) editor("fCostCenter")).getItemCount() == 1, "department and its cost centers");
        assertEquals("Ledger", ((JComboBox<?>) editor("fCostCenter")).getItemAt(0).toString());
        // Only part of the vendor name is typed with no Tab; the lookup dialog's Select fills the
        // full vendor name and its city.
        key("fVendor", "Bolt", false);
        click(panel, "btnDBLookup");
        pressOption(ResourceManager.getString("BTN_SELECT"));
        waitFor(() -> "Capital City".equals(document.getFields().get("fCity").getValue()), "vendor looked up");
        assertEquals("Bolt and Nut Ltd", document.getFields().get("fVendor").getValue());
    }

    @Test
    @Order(9)
    void documentsAreMergedSplitAndGetAnAttachment() throws Exception {
        // Two files give two documents, one page each.
        CaptureBatch batch = importBatch(page("one"), page("two"));
        open(batch);
        assertEquals(2, batch.getDocuments().size());
        SwingUtilities.invokeAndWait(() -> select(batch.getDocuments().get(1)));
        // Removing the second document, confirmed in two dialogs, moves its page into the first,
        // which then has two pages.
        click(panel, "btnRemoveDoc");
        pressOption(ResourceManager.getString("TXT_REMOVEDOC_REMOVE"));
        pressOption(ResourceManager.getString("BTN_OK"));
        waitFor(() -> batch.getDocuments().size() == 1 && batch.getDocuments().get(0).getPageCount() == 2, "merged");

        SwingUtilities.invokeAndWait(() -> select(batch.getDocuments().get(0)));
        JThumbnailView strip = (JThumbnailView) ofClass(panel, JThumbnailView.class);
        // Selecting the second thumbnail and pressing New Doc splits that page off into a new
        // second document.
        SwingUtilities.invokeAndWait(() -> strip.setSelectedIndex(1));
        click(panel, "btnNewDoc");
        waitFor(() -> batch.getDocuments().size() == 2 && batch.getDocuments().get(1).getPageCount() == 1, "split");
        String movedPage = batch.getDocuments().get(1).getPage(0).getPageID();
        // The strip must show the two pages under different parent nodes, the second one belonging
        // to the moved page.
        waitFor(() -> strip.getItems().size() == 2 && strip.getItems().get(0).getParent() != strip.getItems().get(1).getParent()
                && strip.getItems().get(1).getThumbnailID().startsWith(movedPage), "strip of the split documents");
        // Selection moves across the two documents' thumbnails and back.
        SwingUtilities.invokeAndWait(() -> strip.setSelectedIndex(0));
        SwingUtilities.invokeAndWait(() -> strip.setSelectedIndex(1));

        SwingUtilities.invokeAndWait(() -> select(batch.getDocuments().get(0)));
        // The first page's file in the batch folder is read before the append, so the test can
        // show the attachment leaves it untouched.
        File pageFile = new File(batch.getBatchPath(), batch.getItems().get(batch.getDocuments().get(0).getPage(0).getImageFilenameKey()).getFilename());
        byte[] pageBytes = Files.readAllBytes(pageFile.toPath());
        click(panel, "btnAppend");
        Window options = waitForWindow("AddPagesDialog");
        click(options, "rdoCreateNewAttachment");
        click(options, "btnAddPagesDialogOK");
        choose(page("receipt"));
        // the append's glass pane stays up till the attachment and its item are on the server too
        waitFor(() -> batch.getDocuments().get(0).getAttachments().size() == 1 && batch.getItems().size() == 3
                && !panel.getRootPane().getGlassPane().isVisible(), "attachment as a third item");
        // The page file must be unchanged after the attachment was added.
        assertArrayEquals(pageBytes, Files.readAllBytes(pageFile.toPath()));
        chooseAndPress("mbtnRelease", "Commit");
        waitFor(() -> !CaptureStateManager.getBatches().contains(batch) || batch.getBatchEntityState() == CaptureBatch.BATCH_ENTITY_STATE_PROCESSING, "release");
        // After release the server must hold three distinct items and three files named after the
        // batch id, one being a byte-for-byte copy of the first page.
        assertEquals(3, ServerManager.getClientBeanPort().loadBatchItems(batch.getBatchId()).stream().map(BatchItemEntity::getItemID).distinct().count());
        assertEquals(3, home.resolve("server/files").toFile().list((dir, name) -> name.startsWith(batch.getBatchId() + ".")).length);
        assertArrayEquals(pageBytes, Files.readAllBytes(home.resolve("server/files").resolve(pageFile.getName())));
    }

    @Test
    @Order(10)
    void searchFindsABatchByNameAndOpensIt() throws Exception {
        String name = importBatch(page("search")).getBatchName();
        click(panel, "btnSearch");
        Window search = waitForWindow("BatchSearchDialog");
        // Set on the event thread since the dialog is showing; the search is by exact batch name.
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) named(search, "tfSearchBatchName")).setText(name));
        click(search, "btnBatchSearchOK");
        // The list then holds only the search result, which opening locks.
        waitFor(() -> CaptureStateManager.getBatches().size() == 1, "search result");
        CaptureBatch found = CaptureStateManager.getBatches().get(0);
        assertEquals(name, found.getBatchName());
        open(found);
        assertTrue(found.isLocked());
    }

    @Test
    @Order(11)
    void theClientExtensionScriptReactsToTheCapturedBatch() throws Exception {
        CaptureBatch batch = importBatch(page("extension"));
        // Set by the script passed to the launcher in the setup, for this one-page batch.
        waitFor(() -> "Captured 1 pages".equals(batch.getNote()), "note from the script");
    }

    @Test
    @Order(12)
    void sessionTimeoutWarnsAndOkKeepsTheLiveSession() throws Exception {
        // The private timer is read by reflection; its delay must be 1800 * 1000 - 120000 = 1 680
        // 000 ms.
        Field field = FormManagerPanel.class.getDeclaredField("sessionTimer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(panel);
        assertEquals(1800 * 1000 - 120000, timer.getDelay());
        // Firing its listeners by hand on the event thread acts as the timer going off, without
        // waiting for it.
        SwingUtilities.invokeAndWait(() -> {
            for (ActionListener listener : timer.getActionListeners()) {
                listener.actionPerformed(new ActionEvent(timer, ActionEvent.ACTION_PERFORMED, null));
            }
        });
        waitFor(() -> panel.getCurrentPanel() instanceof SessionTimeoutForm, "timeout warning");
        click(panel.getCurrentPanel(), "btnSessTimeoutOk");
        waitFor(() -> panel.getCurrentPanel() instanceof BatchEditForm, "warning closed");
        // OK must leave the timer running.
        assertTrue(timer.isRunning());
    }

    @Test
    @Order(13)
    void anIndexValueOutOfRangeBlocksReleaseUntilItIsMended() throws Exception {
        CaptureBatch batch = importBatch(page("mistake"));
        open(batch);
        // -5 is refused; since the press is queued on the event thread before onEdt's check, the
        // check runs after the refused release, with the focus back on fAmount and the batch still
        // locked on the server.
        key("fAmount", "-5", false);
        chooseAndPress("mbtnRelease", "Commit");
        assertEquals("fAmount", onEdt(() -> fieldEdit().getActiveField().getFieldName()));
        assertTrue(batch.isLocked());
        assertEquals(batch.getBatchLockEntityId(), lockOnServer(batch).getId());
        // After the mended value the same Commit goes through.
        key("fAmount", "5", false);
        chooseAndPress("mbtnRelease", "Commit");
        waitFor(() -> batch.getBatchEntityState() == CaptureBatch.BATCH_ENTITY_STATE_PROCESSING, "release");
    }

    @Test
    @Order(14)
    void aSaveUnderALockThatWasGivenUpIsRefused() throws Exception {
        CaptureBatch batch = importBatch(page("stale"));
        // The lock id is kept from before the unlock, so the save can be tried under it
        // afterwards.
        String lockID = batch.getBatchLockEntityId();
        chooseAndPress("mbtnRelease", ResourceManager.getString("BTN_UNLOCK"));
        waitFor(() -> !batch.isLocked(), "unlock");
        BatchEntity entity = ServerManager.getClientBeanPort().findBatchByID(batch.getBatchId());
        // A persist under a lock that was given up must throw BatchLockException.
        assertThrows(BatchLockException.class, () -> ServerManager.getClientBeanPort().persistBatch(lockID, entity));
    }

    @Test
    @Order(20)
    void settingsAreSavedToTheLaunchersPreferences() throws Exception {
        // Called the way the launcher's Preferences menu item calls it.
        panel.invokeMethod("showPreferences", null);
        waitFor(() -> panel.getCurrentPanel() instanceof SettingsForm, "settings");
        click(panel, "rdoOneDocForAll");
        click(panel, "btnSettingsFormSave");
        waitFor(() -> panel.getCurrentPanel() instanceof BatchEditForm, "settings saved");
        // The launcher's preferences file is the one named by rmc.preferences in the setup; the
        // chosen import default must be saved as "1".
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(home.resolve("preferences.properties").toFile())) {
            saved.load(in);
        }
        assertEquals("1", saved.getProperty(ClientSettings.PROP_IMPORT_DEFAULT));
    }

    @Test
    @Order(21)
    void aboutListsTheRunningBundles() throws Exception {
        panel.invokeMethod("showAbout", null);
        waitFor(() -> panel.getCurrentPanel() instanceof AboutForm, "about");
        JTable bundles = (JTable) named(panel.getCurrentPanel(), "tblBundles");
        // Every cell is collected, so the check does not depend on which column holds bundle
        // names.
        List<Object> names = new ArrayList<Object>();
        for (int row = 0; row < bundles.getRowCount(); row++) {
            for (int column = 0; column < bundles.getColumnCount(); column++) {
                names.add(bundles.getValueAt(row, column));
            }
        }
        assertTrue(names.contains("oracle.ice.importdriver"), names.toString());
        click(panel.getCurrentPanel(), "btnOkAboutForm");
        waitFor(() -> panel.getCurrentPanel() instanceof BatchEditForm, "about closed");
    }

    /** Sign Out starts a new launcher process; agentmain below runs in it. */
    @Test
    @Order(30)
    void signingOutAndInAsAnotherUserGivesTheClientThatUsersSession() throws Exception {
        // Menu 0 is File and its item 1 is Sign Out, as menuBar builds them; clicked later so the
        // test thread is free while the client logs out and the frame closes.
        JMenuItem signOut = RMCApplicationContext.getRmcApplicationContext().getParentFrame().getJMenuBar().getMenu(0).getItem(1);
        SwingUtilities.invokeLater(signOut::doClick);
        try {
            // On closing, restart starts a new java process with this JVM's class path and rmc
            // settings less user and password, so it opens the sign-in dialog; with exitOnClose
            // false this JVM keeps running.
            waitFor(() -> ProcessHandle.current().children().findAny().isPresent(), "new launcher");
            Path agent = home.resolve("agent.jar");
            // The agent jar holds only a manifest naming this class; the class itself is found on
            // the new process's class path, which restart copied from this JVM.
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            manifest.getMainAttributes().putValue("Agent-Class", CaptureClientJobsTest.class.getName());
            new JarOutputStream(Files.newOutputStream(agent), manifest).close();
            long pid = ProcessHandle.current().children().findAny().get().pid();
            // once its event thread runs, its JVM is up and takes the attach request
            waitFor(() -> runsThread(pid, "AWT-EventQueue"), "event thread of the new launcher");
            // loadAgent returns after agentmain has run, and an exception thrown there comes back
            // here, so its assertions count for this test.
            VirtualMachine newLauncher = VirtualMachine.attach(Long.toString(pid));
            newLauncher.loadAgent(agent.toString());
            newLauncher.detach();
        } finally {
            // The new launcher is killed whether or not the agent succeeded.
            ProcessHandle.current().children().forEach(ProcessHandle::destroyForcibly);
        }
    }

    /** In the new launcher: signs in as admin, who is in the header and owns a batch scanned then. */
    public static void agentmain(String arguments) throws Exception {
        // The sign-in dialog is a plain JDialog from JOptionPane, so its simple class name is
        // JDialog.
        Window signIn = waitForWindow("JDialog");
        // JPasswordField extends JTextField, so the first JTextField found is the user field,
        // added to the form before the password field.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) ofClass(signIn, JTextField.class)).setText("admin");
            ((JTextField) ofClass(signIn, JPasswordField.class)).setText("admin");
        });
        pressOption("OK");
        // Runs in the new JVM, so the static panel is set again for the helpers there.
        Container frame = RMCApplicationContext.getRmcApplicationContext().getParentFrame().getContentPane();
        waitFor(() -> ofClass(frame, FormManagerPanel.class) != null, "client");
        panel = (FormManagerPanel) ofClass(frame, FormManagerPanel.class);
        waitFor(() -> panel.getCurrentPanel() instanceof BatchEditForm, "main screen");
        // The header shows a button with the signed-in user's name.
        assertNotNull(button(panel, "Signed in as admin"));
        List<CaptureBatch> before = new ArrayList<CaptureBatch>(CaptureStateManager.getBatches());
        chooseSource("Virtual Feeder Scanner");
        click(panel, "btnScanBatch");
        CaptureBatch batch = waitForNewBatch(before, 3);
        // The server must record admin as the owner of the batch scanned in the new session.
        assertEquals("admin", ServerManager.getClientBeanPort().findBatchByID(batch.getBatchId()).getUserID());
    }

    /** Whether the process runs a thread of that name (its task's comm holds the name's first 15 characters). */
    private static boolean runsThread(long pid, String name) {
        // Reads Linux's /proc; listFiles gives null when the process or the folder is gone, which
        // counts as no such thread.
        File[] tasks = new File("/proc/" + pid + "/task").listFiles();
        for (File task : tasks == null ? new File[0] : tasks) {
            try {
                // comm holds at most 15 characters, so a thread named "AWT-EventQueue-0" reads
                // "AWT-EventQueue-" and the prefix check still matches.
                if (Files.readString(task.toPath().resolve("comm")).startsWith(name)) {
                    return true;
                }
            } catch (IOException e) {
                // the thread has ended
            }
        }
        return false;
    }

    private static BatchLockEntity lockOnServer(CaptureBatch batch) throws Exception {
        return ServerManager.getClientBeanPort().findBatchLock(batch.getBatchId());
    }

    /** Picks the item of the named menu button, then presses the button (as Enter does). */
    static void chooseAndPress(String name, String item) throws Exception {
        // Doing the item's doClick makes it the button's chosen item; when no item matches, the
        // button's current item is pressed.
        MenuButton button = (MenuButton) named(panel, name);
        SwingUtilities.invokeAndWait(() -> {
            for (MenuElement element : button.getMenu().getSubElements()) {
                if (item.equals(((JMenuItem) element).getText())) {
                    ((JMenuItem) element).doClick();
                }
            }
        });
        // Queued, not waited for, since the press may open modal dialogs.
        SwingUtilities.invokeLater(() -> button.getActionMap().get("itemAction").actionPerformed(null));
    }

    /** Presses the button with that text in the option dialog that is showing. */
    static void pressOption(String text) {
        AtomicReference<AbstractButton> found = new AtomicReference<AbstractButton>();
        // Polls every showing JDialog for a button with that exact text; when several match, the
        // last window searched wins.
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    found.set(button((Container) window, text));
                }
            }
            return found.get() != null;
        }, "option " + text);
        // Clicked later, since the button may close the dialog or open another.
        SwingUtilities.invokeLater(found.get()::doClick);
    }

    /**
     * Depth-first through the tree, returning the first match in component order, or null.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            AbstractButton inner = component instanceof Container ? button((Container) component, text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static FieldEdit fieldEdit() {
        return (FieldEdit) ofClass(panel, FieldEdit.class);
    }

    /** The editor of the field: its row's second component. */
    static Component editor(String field) {
        // Fields lie in pairs of label and editor, so field index 2, for example, has its editor
        // at component 2 * 2 + 1 = 5.
        return fieldEdit().getComponent(2 * fieldEdit().getModel().getFieldIndex(field) + 1);
    }

    /** Clicks into the field, types the text and, when asked, presses Tab. */
    static void key(String field, String text, boolean tab) throws Exception {
        // Runs on the event thread; the field is made active before its text is set.
        SwingUtilities.invokeAndWait(() -> {
            fieldEdit().setActiveField(field);
            ((JTextComponent) editor(field)).setText(text);
            if (tab) {
                tab(field);
            }
        });
    }

    static void tab(String field) {
        Component editor = editor(field);
        // An editable combo box takes keys in its editor component, not the combo itself.
        JTextComponent text = editor instanceof JComboBox ? (JTextComponent) ((JComboBox<?>) editor).getEditor().getEditorComponent()
                : (JTextComponent) editor;
        // Only a KEY_PRESSED event is sent, straight to the component's listeners; callers run
        // this on the event thread.
        text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
    }

    /** Opens the batch and its first document; returns the page viewer. */
    static ImageViewer open(CaptureBatch batch) throws Exception {
        SwingUtilities.invokeAndWait(() -> select(batch));
        // Selecting the batch locks and loads it; the first document is selected only after it
        // exists.
        waitFor(() -> batch.isLocked() && batch.isLoaded() && !batch.getDocuments().isEmpty(), "open batch");
        SwingUtilities.invokeAndWait(() -> select(batch.getDocuments().get(0)));
        waitFor(() -> CaptureStateManager.getActiveDocument() == batch.getDocuments().get(0), "open document");
        // Returns the first ImageViewer in the panel's tree.
        return (ImageViewer) ofClass(panel, ImageViewer.class);
    }

    /** Picks the file import source, presses Scan, one document per file, and chooses the files. */
    static CaptureBatch importBatch(File... files) throws Exception {
        List<CaptureBatch> before = new ArrayList<CaptureBatch>(CaptureStateManager.getBatches());
        chooseSource("File Import");
        click(panel, "btnScanBatch");
        // One document per file, so the new batch has as many items as there are files.
        Window options = waitForWindow("ImportOptionDialog");
        click(options, "rdoImportOneDocPerFile");
        click(options, "btnImportOptionOK");
        choose(files);
        return waitForNewBatch(before, files.length);
    }

    /** Chooses the files in the import driver's file dialog. */
    static void choose(File... files) throws Exception {
        Window chooser = waitForWindow(FileImportDialog.class.getSimpleName());
        // Set on the event thread through the file chooser named "filechooser".
        SwingUtilities.invokeAndWait(() -> ((JFileChooser) named(chooser, "filechooser")).setSelectedFiles(files));
        click(chooser, "btnFileImportOk");
    }

    static void chooseSource(String source) throws Exception {
        // When no item has that text, nothing is chosen and the current source stays.
        MenuButton sources = (MenuButton) named(panel, "mbtnScanBatchSetup");
        for (MenuElement item : sources.getMenu().getSubElements()) {
            if (source.equals(((JMenuItem) item).getText())) {
                SwingUtilities.invokeAndWait(((JMenuItem) item)::doClick);
            }
        }
    }

    static CaptureBatch waitForNewBatch(List<CaptureBatch> before, int pages) {
        // A batch counts as new when it is the active one, absent from the snapshot and has
        // exactly that many items.
        waitFor(() -> CaptureStateManager.getActiveBatch() != null && !before.contains(CaptureStateManager.getActiveBatch())
                && CaptureStateManager.getActiveBatch().getItems().size() == pages, "new batch of " + pages + " pages");
        return CaptureStateManager.getActiveBatch();
    }

    static File page(String name) throws Exception {
        // 400 by 300 white page with the name drawn in black; the file is named after it, so each
        // name gives its own file.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        g.setColor(Color.BLACK);
        g.drawString(name, 40, 150);
        g.dispose();
        File file = home.resolve(name + ".png").toFile();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Presses the named button on the event thread, without waiting (it may open a modal dialog). */
    static void click(Container container, String name) throws Exception {
        // Looked up with invokeAndWait, but pressed with invokeLater so a modal dialog it opens
        // does not block the test thread.
        AbstractButton[] found = new AbstractButton[1];
        // Looked up on the event thread, which may still be adding the form's components.
        SwingUtilities.invokeAndWait(() -> found[0] = (AbstractButton) named(container, name));
        AbstractButton button = found[0];
        // A missing name fails here with the name as message.
        assertNotNull(button, name);
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Clicks the row of the batch (or document) in the batch table and opens its node. */
    static void select(Object node) {
        // Rows are matched by identity in column 0; every matching row is selected and expanded.
        // Callers run this on the event thread.
        Outline table = (Outline) ofClass(panel, Outline.class);
        for (int row = 0; row < table.getRowCount(); row++) {
            if (table.getValueAt(row, 0) == node) {
                table.setRowSelectionInterval(row, row);
                table.expandPath(table.getOutlineModel().getLayout().getPathForRow(row));
            }
        }
    }

    static Component ofClass(Container container, Class<?> type) {
        for (Component component : container.getComponents()) {
            // Depth-first; isInstance also matches subclasses, so the first component of that type
            // or a subtype in tree order is returned.
            Component found = type.isInstance(component) ? component
                    : component instanceof Container ? ofClass((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Component named(Container container, String name) {
        for (Component component : container.getComponents()) {
            // Components without a name never match, since the search name is on the left of
            // equals.
            if (name.equals(component.getName())) {
                return component;
            }
            Component inner = component instanceof Container ? named((Container) component, name) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static Window waitForWindow(String className) {
        AtomicReference<Window> found = new AtomicReference<Window>();
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // Matched by simple class name; when several showing windows match, the last one
                // in getWindows order wins.
                if (window.getClass().getSimpleName().equals(className) && window.isShowing()) {
                    found.set(window);
                }
            }
            return found.get() != null;
        }, className);
        return found.get();
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // 600 tries 50 ms apart gives about 30 seconds plus the time each check takes.
        for (int i = 0; i < 600; i++) {
            // The condition runs on the event thread, so it reads Swing state between events.
            if (onEdt(condition::getAsBoolean)) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and reports it as a timeout.
                break;
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    static <T> T onEdt(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<T>();
        try {
            // Must be called off the event thread: there invokeAndWait throws an Error, which is
            // not caught here.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    // Exceptions from the call come back wrapped twice, in this
                    // IllegalStateException and in invokeAndWait's, then again below.
                    throw new IllegalStateException(e);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }
}
