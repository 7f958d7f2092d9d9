package com.miredex.checkoutandopen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the applet's main with the helper program of stubs/coao-helper, reading and closing the message it shows. */
class CheckOutAndOpenAppletTest
{
    static final String CGI = "http://localhost:8080/cs/idcplg";
    static final String[] MESSAGES = {"errmsgCaption", "Result", "errmsg0", "done", "errmsg1", "bad command",
        "errmsg2", "bad url", "errmsg3", "server not listed", "errmsg4", "no document", "errmsg5", "no list"};

    @TempDir
    File home;

    @BeforeEach
    void helperFolder()
    {
        // TrustedWorker copies the helper into user.home, where the helper also keeps its server list.
        System.setProperty("user.home", home.getPath());
    }

    @Test
    void addServerShowsTheSuccessMessage() throws Exception
    {
        assertEquals("done/-1", messageOf("action", "addserver", "servername", "dev", "cgiurl", CGI, "webdavurl", CGI + "/webdav"));
    }

    @Test
    void checkOutAndOpenOfAListedServerShowsTheSuccessMessage() throws Exception
    {
        CheckOutAndOpenApplet.main(new String[] {"action", "addserver", "servername", "dev", "cgiurl", CGI});
        assertEquals("done/-1", messageOf("action", "coao", "cgiurl", CGI, "dDocName", "Report 1", "dExtension", "doc", "showProgress", "1"));
    }

    @Test
    void checkOutAndOpenOfAnUnlistedServerShowsItsErrorMessage() throws Exception
    {
        assertEquals("server not listed/0", messageOf("action", "coao", "cgiurl", CGI, "dDocName", "Report 1", "dExtension", "doc"));
    }

    @Test
    void checkOutAndOpenSendsANameOutsideTheBasicPlaneAsUtf8() throws Exception
    {
        CheckOutAndOpenApplet.main(new String[] {"action", "addserver", "servername", "dev", "cgiurl", CGI});
        CheckOutAndOpenApplet.main(new String[] {"action", "coao", "cgiurl", CGI, "dDocName", "Report \uD840\uDC00", "dExtension", "doc"});
        Properties checkouts = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "coao-helper-checkouts.properties")))
        {
            checkouts.load(in);
        }
        assertEquals("[" + CGI + ",Report#20#f0#a0#80#80]", checkouts.stringPropertyNames().toString());
    }

    /** Runs main and answers the message box it shows with OK; returns its text and message type.
     * (Without errmsgN for its result, main shows nothing and returns.) */
    private static String messageOf(String... args) throws Exception
    {
        String[] all = new String[args.length + MESSAGES.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(MESSAGES, 0, all, args.length, MESSAGES.length);
        FutureTask<Void> run = new FutureTask<>(() -> CheckOutAndOpenApplet.main(all), null);
        new Thread(run).start();
        while (!run.isDone())
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing())
                {
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    String shown = pane.getMessage() + "/" + pane.getMessageType();
                    SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
                    run.get();
                    return shown;
                }
            }
            Thread.sleep(50);
        }
        return "no message";
    }
}
