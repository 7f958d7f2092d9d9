/*
 * Stand-in for the capture client's launcher program (a host program, not rebuilt). It starts an
 * embedded OSGi framework with the client's bundles, signs in to the capture server with its form
 * sign-in, shows the client (FormManagerPanel) in the main frame with the session cookies, and
 * forwards its menu commands (preferences, about, look and feel, sign out) through invokeMethod.
 *   java -Djava.library.path=stubs/twain/target/classes -Drmc.serverURL=http://127.0.0.1:8080/
 *        [-Drmc.user=.. -Drmc.password=..] stubs.capturelauncher.Launcher [client arguments]
 * Without rmc.user a sign-in dialog asks for user and password. The arguments are the client's
 * command line (e.g. -debugscript file.js). Sign Out (and a session timeout) starts a new launcher
 * with the same command line and settings, which asks for user and password again.
 */
package stubs.capturelauncher;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ice.impl.OSGIICEImpl;
import oracle.captureexportservice.CaptureExportServiceActivator;
import oracle.capture.rmcservices.BundleDownloadService;
import oracle.dc.imageexport.oit.OITBundleActivator;
import oracle.dc.oitexport.SelfExtract;
import oracle.ice.twain.osgi.TWAINActivator;
import oracle.oddc.client.FormManagerPanel;
import oracle.oddc.extension.ExtensionManagerBundleActivator;
import oracle.oddc.jsextension.JSBundleActivator;
import oracle.oddc.osgi.ClientBundleActivator;
import oracle.osgi.FileImportActivator;
import oracle.rmc.RMCApplicationContext;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public final class Launcher {
    private static final RMCApplicationContext CONTEXT = RMCApplicationContext.getRmcApplicationContext();
    private static Felix framework;
    private static boolean exitOnClose;
    /** The frame's close handling for the client it holds. */
    private static WindowAdapter closer;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        exitOnClose = true;
        launch(args, System.getProperty("rmc.user"), System.getProperty("rmc.password"));
    }

    /**
     * Starts the framework, signs in (asking when user is null) and shows the client; returns the
     * client panel once it is in the frame.
     */
    public static FormManagerPanel launch(String[] args, String user, String password) throws Exception {
        CONTEXT.setCommandLine(args);
        if (framework == null) {
            startFramework();
        }
        List<String> cookies = user != null ? signIn(user, password) : askAndSignIn();
        FormManagerPanel[] panel = new FormManagerPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = show(cookies));
        return panel[0];
    }

    /**
     * The client's bundles: 019, 020, 012, 009, 007 and 016 (and the host's download service) as
     * activators of the framework, in that order; 008, 010 and 011 as bundles of their own, since
     * 009 waits for them by name and 011 reads its own bundle resource.
     */
    private static void startFramework() throws Exception {
        File capture = new File(System.getProperty("user.home"), ".oracle_capture");
        capture.mkdirs();
        File installArea = new File(capture, "launcher");
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, new File(installArea, "cache").getPath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        config.put("osgi.install.area", installArea.getPath());
        BundleActivator host = new BundleActivator() {
            @Override
            public void start(BundleContext context) {
                context.registerService(BundleDownloadService.class.getName(), new BundleDownloader(context), null);
            }

            @Override
            public void stop(BundleContext context) {
            }
        };
        config.put("felix.systembundle.activators", Arrays.asList(host, new ExtensionManagerBundleActivator(),
                new JSBundleActivator(), new TWAINActivator(), new CaptureExportServiceActivator(), new OSGIICEImpl(),
                new ClientBundleActivator()));
        framework = new Felix(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        for (Class<?> activator : new Class<?>[] {FileImportActivator.class, OITBundleActivator.class, SelfExtract.class}) {
            context.installBundle("reference:" + activator.getProtectionDomain().getCodeSource().getLocation()).start();
        }
    }

    /** Form sign-in; returns the session cookies as "name=value". */
    private static List<String> signIn(String user, String password) throws IOException {
        String serverURL = CONTEXT.getServerURL().endsWith("/") ? CONTEXT.getServerURL() : CONTEXT.getServerURL() + "/";
        HttpURLConnection connection = (HttpURLConnection) new URL(serverURL + "dc-client/jersey/j_security_check").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password="
                    + URLEncoder.encode(password == null ? "" : password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Sign-in refused: HTTP " + connection.getResponseCode());
        }
        List<String> cookies = new ArrayList<String>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    cookies.add(cookie.split(";", 2)[0]);
                }
            }
        }
        return cookies;
    }

    /** Asks for user and password until the server accepts them; Cancel ends the launcher. */
    private static List<String> askAndSignIn() throws Exception {
        JTextField user = new JTextField(16);
        JPasswordField password = new JPasswordField(16);
        JPanel form = new JPanel(new GridLayout(2, 2, 4, 4));
        form.add(new JLabel("User"));
        form.add(user);
        form.add(new JLabel("Password"));
        form.add(password);
        while (true) {
            int[] answer = new int[1];
            SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showConfirmDialog(null, form, "Sign in to "
                    + CONTEXT.getServerURL(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));
            if (answer[0] != JOptionPane.OK_OPTION) {
                exit();
            }
            try {
                return signIn(user.getText(), new String(password.getPassword()));
            } catch (IOException e) {
                SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(null, e.getMessage()));
            }
        }
    }

    /** Puts a new client into the main frame: cookies first, since the client reads them when it is added. */
    private static FormManagerPanel show(List<String> cookies) {
        JFrame frame = CONTEXT.getParentFrame();
        FormManagerPanel panel = new FormManagerPanel();
        panel.invokeMethod("setSessionCookies", new Object[] {cookies});
        frame.setTitle("Capture - " + CONTEXT.getServerURL());
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.removeWindowListener(closer);
        closer = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (panel.allowClosing() && panel.isLogoutAllowed()) {
                    frame.dispose();
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                frame.getContentPane().remove(panel);
                if (CONTEXT.isToRestart()) {
                    CONTEXT.setToRestart(false);
                    restart();
                } else if (exitOnClose) {
                    exit();
                }
            }
        };
        frame.addWindowListener(closer);
        frame.setJMenuBar(menuBar(panel));
        frame.getContentPane().removeAll();
        frame.getContentPane().add(panel);
        frame.setSize(1280, 860);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return panel;
    }

    private static JMenuBar menuBar(FormManagerPanel panel) {
        JMenu file = new JMenu("File");
        file.add(item("Preferences", () -> panel.invokeMethod("showPreferences", null)));
        file.add(item("Sign Out", () -> {
            if (panel.isLogoutAllowed() && Boolean.TRUE.equals(panel.invokeMethod("logout", null))) {
                CONTEXT.setToRestart(true);
                CONTEXT.logout();
            }
        }));
        file.add(item("Exit", () -> {
            if (panel.allowClosing() && panel.isLogoutAllowed()) {
                CONTEXT.logout();
            }
        }));
        JMenu view = new JMenu("View");
        for (UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels()) {
            view.add(item(laf.getName(), () -> setLookAndFeel(panel, laf.getClassName())));
        }
        JMenu help = new JMenu("Help");
        help.add(item("About", () -> panel.invokeMethod("showAbout", null)));
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        bar.add(view);
        bar.add(help);
        return bar;
    }

    private static JMenuItem item(String text, Runnable command) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> command.run());
        return item;
    }

    /** The launcher's look and feel, handed on to the client. */
    private static void setLookAndFeel(FormManagerPanel panel, String className) {
        try {
            UIManager.setLookAndFeel(className);
        } catch (Exception e) {
            CONTEXT.getLogger().warning("Look and feel " + className + ": " + e);
            return;
        }
        CONTEXT.getRmcConfig().setProperty("LAF", className);
        panel.invokeMethod("setLAF", new Object[] {className});
        SwingUtilities.updateComponentTreeUI(CONTEXT.getParentFrame());
    }

    /**
     * Signs in again in a new launcher process with this one's class path, settings (less user and
     * password, so that it asks) and arguments: the client builds its server session once per class
     * space, so only a fresh start gives it the new user's session. The launcher started by main stops
     * its framework first (the new one cleans the same framework cache) and then ends.
     */
    private static void restart() {
        List<String> command = new ArrayList<String>();
        command.add(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath());
        for (String option : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (!option.startsWith("-Drmc.") && !option.startsWith("-Duser.home=")) {
                command.add(option);
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("rmc.") && !name.equals("rmc.user") && !name.equals("rmc.password") || name.equals("user.home")) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), Launcher.class.getName()));
        command.addAll(Arrays.asList(CONTEXT.getCommandLine()));
        if (exitOnClose) {
            stopFramework();
        }
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException failure) {
            CONTEXT.getLogger().severe("Restart failed: " + failure);
        }
        if (exitOnClose) {
            System.exit(0);
        }
    }

    private static void exit() {
        stopFramework();
        System.exit(0);
    }

    private static void stopFramework() {
        try {
            framework.stop();
            framework.waitForStop(10000);
        } catch (Exception e) {
            CONTEXT.getLogger().warning("Framework stop: " + e);
        }
    }
}
