/*
 * Stand-in for STELCOAO.EXE, the native helper program that the checkout-and-open applet
 * (005_checkoutandopen, TrustedWorker) copies out and runs. It takes the two command lines the applet sends
 * and answers with an exit code, which the applet turns into its message errmsg0 .. errmsg5:
 *   -a=name,cgiurl,webdavurl,options                 adds a server to the helper's server list (or updates it)
 *   [-dp -dc c -dt t -dx x -do o -dd ms] -x=cgiurl,docName,ext,webdavurl,flags
 *                                                    checks out and opens a document of a listed server
 * Exit codes: 0 done, 1 command line not understood, 2 a URL is not an absolute http(s) URL,
 * 3 the server of the document is not in the server list, 4 the document name or extension is empty,
 * 5 the lists cannot be read or written.
 * The first argument (given by the STELCOAO.EXE script) is the folder that keeps the two lists.
 */
package coaohelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Properties;

public class CoaoHelper
{
    static final String SERVERS = "coao-helper-servers.properties";
    static final String CHECKOUTS = "coao-helper-checkouts.properties";

    public static void main(String[] args)
    {
        System.exit(run(new File(args[0]), Arrays.copyOfRange(args, 1, args.length)));
    }

    static int run(File dir, String[] args)
    {
        String command = null;
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            if (arg.equals("-dp")) continue;
            if (Arrays.asList("-dc", "-dt", "-dx", "-do", "-dd").contains(arg))
            {
                if (++i == args.length) return 1;
                if (arg.equals("-dd") && !args[i].matches("\\d+")) return 1;
            }
            else if (command == null && (arg.startsWith("-x=") || arg.startsWith("-a="))) command = arg;
            else return 1;
        }
        if (command == null) return 1;
        try
        {
            return command.startsWith("-a=") ? addServer(dir, command.substring(3).split(",", 4))
                : checkOutAndOpen(dir, command.substring(3).split(",", 5));
        }
        catch (IOException e)
        {
            return 5;
        }
    }

    private static int addServer(File dir, String[] f) throws IOException
    {
        if (f.length != 4 || f[0].isEmpty()) return 1;
        if (!isHttpUrl(f[1]) || !(f[2].isEmpty() || isHttpUrl(f[2]))) return 2;
        Properties servers = load(dir, SERVERS);
        servers.setProperty(f[0], f[1] + "," + f[2] + "," + f[3]);
        store(dir, SERVERS, servers);
        return 0;
    }

    private static int checkOutAndOpen(File dir, String[] f) throws IOException
    {
        if (f.length != 5) return 1;
        if (!isHttpUrl(f[0]) || !(f[3].isEmpty() || isHttpUrl(f[3]))) return 2;
        Properties servers = load(dir, SERVERS);
        boolean listed = false;
        for (String server : servers.stringPropertyNames())
        {
            listed |= servers.getProperty(server).startsWith(f[0] + ",");
        }
        if (!listed) return 3;
        if (f[1].isEmpty() || f[2].isEmpty()) return 4;
        Properties checkouts = load(dir, CHECKOUTS);
        checkouts.setProperty(f[0] + "," + f[1], f[2] + "," + f[3] + "," + f[4]);
        store(dir, CHECKOUTS, checkouts);
        return 0;
    }

    private static boolean isHttpUrl(String url)
    {
        try
        {
            URI uri = new URI(url);
            return uri.getHost() != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static Properties load(File dir, String name) throws IOException
    {
        Properties properties = new Properties();
        File file = new File(dir, name);
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                properties.load(in);
            }
        }
        return properties;
    }

    private static void store(File dir, String name, Properties properties) throws IOException
    {
        try (OutputStream out = new FileOutputStream(new File(dir, name)))
        {
            properties.store(out, null);
        }
    }
}
