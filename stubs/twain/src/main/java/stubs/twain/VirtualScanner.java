/*
 * Stand-in for the TWAIN device layer: the native wrapper library, the TWAIN data source manager
 * and the scanner drivers it reaches on Windows. The JNI library libTWAINWrapper (src/main/c)
 * hands each native method of oracle.jotwain.TWAINWrapper that the code calls to the static method
 * of the same name here. It lists two virtual scanners, negotiates their capabilities (get, get
 * current, get default, set with one value, enumeration or range, reset) and delivers drawn pages
 * by memory transfer (a BMP file in the byte array) or by file transfer (TIFF, BMP or JPEG written
 * with ImageIO). The jotwain structures are reached by reflection, so this module does not depend
 * on the library that loads it.
 */
package stubs.twain;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public final class VirtualScanner {

    private static final int SUCCESS = 0, FAILURE = 1, XFERDONE = 6, ENDOFLIST = 7, INFONOTSUPPORTED = 8;
    private static final int CAPUNSUPPORTED = 6, BADPROTOCOL = 9, BADVALUE = 10, SEQERROR = 11;
    private static final int MSG_XFERREADY = 257, MSG_CLOSEDSOK = 258;

    /** Product name and sheets in the feeder of each virtual scanner; a flatbed holds one sheet. */
    private static final String[] NAMES = { "Virtual Feeder Scanner", "Virtual Flatbed Scanner" };
    private static final int[] SHEETS = { 3, 0 };

    private static int conditionCode;
    private static int nextSource;
    private static int openSource = -1;
    private static Map<Integer, Cap> caps;
    private static int event;
    private static int pending;
    private static int pagesDelivered;
    private static String fileName;
    private static int fileFormat;

    /** A capability: its TWAIN item type, the values it accepts (null for any), current and default. */
    private static final class Cap {
        final int itemType;
        Number[] allowed;
        Number current;
        final Number initial;

        Cap(int itemType, Number initial, Number... allowed) {
            this.itemType = itemType;
            this.initial = current = initial;
            this.allowed = allowed.length == 0 ? null : allowed;
        }

        boolean accepts(Number value) {
            return allowed == null || Arrays.stream(allowed).anyMatch(a -> a.doubleValue() == value.doubleValue());
        }
    }

    private VirtualScanner() {
    }

    /**
     * No native TWAIN library is loaded in this stub: a fixed handle comes back and logFlag is
     * ignored, as it is in the two methods below. On Windows, the TWAIN data source manager is a
     * DLL that has to be loaded, and its entry point looked up, before any call.
     */
    public static long loadTWAINLib(int logFlag) {
        return 1L;
    }

    public static long getDSMEntryAddress(long libAddress, int logFlag) {
        return 2L;
    }

    public static long getTWAINLibHandle(int logFlag) {
        return 3L;
    }

    /**
     * The value is Java's identity hash of the window object, not a native window handle such as
     * TWAIN's manager takes when it is opened on Windows. Nothing here passes it on to Windows.
     */
    public static long getWindowHandle(Object window, int logFlag) {
        return System.identityHashCode(window);
    }

    public static void unloadTWAINLib(long libAddress, long messagePump, int logFlag) {
        openSource = -1;
        caps = null;
    }

    /**
     * Every argument is ignored. The last stored event is returned on each call and never cleared,
     * so after MSG_ENABLEDS the transfer-ready message comes back on every poll, even after
     * MSG_DISABLEDS. A TWAIN source posts each such message once.
     */
    public static int getEventFromEventLoop(long entry, Object origin, Object dest, int logFlag, String logFile) {
        return event;
    }

    /** DG_CONTROL and DG_IMAGE operations of the source manager and the open source. */
    public static int callDSMEntryProc(long entry, Object origin, Object dest, long dg, int dat, int msg,
            Object data, int logFlag, String logFile) throws ReflectiveOperationException, IOException {
        if (dg == 1) {
            switch (dat) {
                case 1: return capability(msg, data);
                case 3: return identity(msg, data);
                // The message is not checked and nothing is opened, so opening and closing the
                // manager both succeed in any state.
                case 4: return SUCCESS; // DAT_PARENT: open or close the source manager
                case 5: return pendingTransfers(msg, data);
                // The message is not checked: every message on this triplet reads the file name
                // and format out of the data, as MSG_SET does. TWAIN also defines MSG_GET and
                // MSG_GETDEFAULT here, which fill the structure in instead.
                case 7: // DAT_SETUPFILEXFER / MSG_SET
                    fileName = (String) get(data, "fileName");
                    fileFormat = (Integer) get(data, "format");
                    return SUCCESS;
                case 8: // DAT_STATUS
                    set(data, "conditionCode", (char) conditionCode);
                    return SUCCESS;
                case 9: return userInterface(msg);
                case 12: return customData(msg, data);
                default: break;
            }
        } else if (dg == 2 && dat == 261) {
            return pending > 0 ? fileTransfer() : fail(SEQERROR);
        } else if (dg == 2 && dat == 267) {
            for (Object info : (Object[]) data.getClass().getMethod("getInfo").invoke(data)) {
                info.getClass().getMethod("setReturnCode", int.class).invoke(info, INFONOTSUPPORTED);
            }
            return SUCCESS;
        }
        return fail(BADPROTOCOL);
    }

    /** Memory transfer of the next page: the image info is filled and the page is sent as a BMP file. */
    public static int getBufferedMemoryImagefromC(long entry, Object origin, Object dest, Object imageInfo,
            Object imageData, int logFlag, String logFile) throws ReflectiveOperationException, IOException {
        if (pending == 0) {
            return fail(SEQERROR);
        }
        BufferedImage page = drawPage();
        set(imageInfo, "xResolution", caps.get(4376).current.floatValue());
        set(imageInfo, "yResolution", caps.get(4377).current.floatValue());
        set(imageInfo, "imageWidth", (long) page.getWidth());
        set(imageInfo, "imageLength", (long) page.getHeight());
        set(imageInfo, "samplesPerPixel", page.getColorModel().getNumComponents());
        set(imageInfo, "bitsPerPixel", page.getColorModel().getPixelSize());
        set(imageInfo, "pixelType", caps.get(257).current.intValue());
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(page, "bmp", bmp);
        set(imageData, "array", bmp.toByteArray());
        return SUCCESS;
    }

    private static int fail(int condition) {
        conditionCode = condition;
        return FAILURE;
    }

    private static int identity(int msg, Object identity) throws ReflectiveOperationException {
        switch (msg) {
            case 3: // MSG_GETDEFAULT
            // No selection dialog is shown: MSG_USERSELECT picks the first virtual scanner, as
            // MSG_GETDEFAULT does. In TWAIN the manager lets the user choose the source.
            case 1027: // MSG_USERSELECT
                describe(identity, 0);
                return SUCCESS;
            case 4: // MSG_GETFIRST
                nextSource = 0;
                // fall through
            case 5: // MSG_GETNEXT
                if (nextSource == NAMES.length) {
                    return ENDOFLIST;
                }
                describe(identity, nextSource++);
                return SUCCESS;
            case 1025: // MSG_OPENDS
                if (openSource >= 0) {
                    return fail(SEQERROR);
                }
                openSource = Arrays.asList(NAMES).indexOf(get(identity, "productName"));
                caps = capabilities(SHEETS[openSource] > 0);
                return SUCCESS;
            case 1026: // MSG_CLOSEDS
                // Closing does not check which source the identity names and leaves caps in place.
                // Capability and custom-data calls therefore keep answering from the closed
                // source's table until unloadTWAINLib clears it, whereas TWAIN gives no access to
                // a source after MSG_CLOSEDS.
                openSource = -1;
                return SUCCESS;
            default:
                return fail(BADPROTOCOL);
        }
    }

    private static void describe(Object identity, int index) throws ReflectiveOperationException {
        set(identity, "id", index + 1L);
        set(identity, "productName", NAMES[index]);
        set(identity, "productFamily", "Virtual Scanner");
        set(identity, "manufacturer", "Virtual Devices");
        set(identity, "protocolMajor", (char) 2);
        set(identity, "protocolMinor", (char) 1);
        set(identity, "supportedGroups", 3L);
    }

    private static Map<Integer, Cap> capabilities(boolean feeder) {
        Map<Integer, Cap> map = new HashMap<>();
        map.put(1, new Cap(1, -1)); // CAP_XFERCOUNT
        map.put(256, new Cap(4, 0, 0, 5, 6)); // ICAP_COMPRESSION: none, group 4, JPEG
        map.put(257, new Cap(4, 2, 0, 1, 2)); // ICAP_PIXELTYPE: black and white, gray, RGB
        map.put(258, new Cap(4, 0, 0)); // ICAP_UNITS: inches
        map.put(259, new Cap(4, 2, 1, 2)); // ICAP_XFERMECH: file, memory
        map.put(4364, new Cap(4, 2, 0, 2, 4)); // ICAP_IMAGEFILEFORMAT: TIFF, BMP, JFIF
        map.put(4376, new Cap(7, 200f, 100f, 150f, 200f, 300f)); // ICAP_XRESOLUTION
        map.put(4377, new Cap(7, 200f, 100f, 150f, 200f, 300f)); // ICAP_YRESOLUTION
        map.put(4395, new Cap(4, 24, 1, 8, 24)); // ICAP_BITDEPTH
        map.put(4353, new Cap(7, 0f)); // ICAP_BRIGHTNESS
        map.put(4355, new Cap(7, 0f)); // ICAP_CONTRAST
        map.put(4098, feeder ? new Cap(6, 1, 0, 1) : new Cap(6, 0, 0)); // CAP_FEEDERENABLED
        map.put(4103, new Cap(6, 1, 0, 1)); // CAP_AUTOFEED
        map.put(4112, new Cap(6, 0, 0, 1)); // CAP_AUTOSCAN
        map.put(4109, new Cap(6, feeder ? 1 : 0, feeder ? 1 : 0)); // CAP_PAPERDETECTABLE
        map.put(4110, new Cap(6, 1, 1)); // CAP_UICONTROLLABLE
        map.put(4114, new Cap(4, 0, 0)); // CAP_DUPLEX: none
        map.put(4115, new Cap(6, 0, 0)); // CAP_DUPLEXENABLED
        map.put(4116, new Cap(6, 0, 0)); // CAP_ENABLEDSUIONLY
        return map;
    }

    private static int capability(int msg, Object request) throws ReflectiveOperationException {
        Cap cap = caps == null ? null : caps.get((Integer) get(request, "capId"));
        if (cap == null) {
            return fail(CAPUNSUPPORTED);
        }
        Object container;
        switch (msg) {
            case 1: // MSG_GET
                container = cap.allowed == null ? oneValue(request, cap.itemType, cap.current)
                        : enumeration(request, cap);
                break;
            case 2: // MSG_GETCURRENT
                container = oneValue(request, cap.itemType, cap.current);
                break;
            case 3: // MSG_GETDEFAULT
                container = oneValue(request, cap.itemType, cap.initial);
                break;
            case 6: // MSG_SET
                return setCapability(cap, get(request, "container"));
            case 7: // MSG_RESET
                // Only the current value goes back to the default. A list narrowed by an
                // enumeration MSG_SET stays narrowed, whereas TWAIN's MSG_RESET also removes the
                // constraints the application set.
                cap.current = cap.initial;
                container = oneValue(request, cap.itemType, cap.current);
                break;
            default:
                return fail(BADPROTOCOL);
        }
        set(request, "container", container);
        set(request, "containerType", get(container, "containerType"));
        return SUCCESS;
    }

    /** One value sets the current value; an enumeration also narrows the accepted values; a range sets its current value. */
    private static int setCapability(Cap cap, Object container) throws ReflectiveOperationException {
        switch ((Integer) get(container, "containerType")) {
            case 5:
                Number value = valueOf(get(container, "item"));
                if (!cap.accepts(value)) {
                    return fail(BADVALUE);
                }
                cap.current = value;
                return SUCCESS;
            case 4:
                Object[] items = (Object[]) get(container, "array");
                List<Number> values = new ArrayList<>();
                for (Object item : items) {
                    values.add(valueOf(item));
                }
                values.removeIf(v -> !cap.accepts(v));
                Number current = valueOf(items[((Long) get(container, "currentIndex")).intValue()]);
                if (!cap.accepts(current)) {
                    return fail(BADVALUE);
                }
                cap.allowed = values.toArray(new Number[0]);
                cap.current = current;
                return SUCCESS;
            case 6:
                cap.current = valueOf(get(container, "currentValue"));
                return SUCCESS;
            default:
                return fail(BADVALUE);
        }
    }

    private static Object oneValue(Object peer, int itemType, Number value) throws ReflectiveOperationException {
        Class<?> itemClass = jotwain(peer, "ItemType");
        return jotwain(peer, "ValueContainerOneValue").getConstructor(itemClass).newInstance(item(peer, itemType, value));
    }

    private static Object enumeration(Object peer, Cap cap) throws ReflectiveOperationException {
        Object items = Array.newInstance(jotwain(peer, "ItemType"), cap.allowed.length);
        long current = 0;
        for (int i = 0; i < cap.allowed.length; i++) {
            Array.set(items, i, item(peer, cap.itemType, cap.allowed[i]));
            current = cap.allowed[i].doubleValue() == cap.current.doubleValue() ? i : current;
        }
        return jotwain(peer, "ValueContainerEnumValue")
                .getConstructor(int.class, long.class, long.class, long.class, items.getClass())
                .newInstance(cap.itemType, (long) cap.allowed.length, current, 0L, items);
    }

    private static Object item(Object peer, int itemType, Number value) throws ReflectiveOperationException {
        if (itemType == 7) {
            Constructor<?> fix32 = jotwain(peer, "ItemTypeFix32").getDeclaredConstructor(float.class);
            fix32.setAccessible(true);
            return fix32.newInstance(value.floatValue());
        }
        return jotwain(peer, "ItemTypeInteger").getConstructor(int.class, long.class).newInstance(itemType, value.longValue());
    }

    private static Number valueOf(Object item) throws ReflectiveOperationException {
        return (Number) get(item, "value");
    }

    /** DAT_CUSTOMDSDATA: the source's own settings blob, here the current value of each capability. */
    private static int customData(int msg, Object data) throws ReflectiveOperationException {
        if (caps == null) {
            return fail(SEQERROR);
        } else if (msg == 1) { // MSG_GET
            StringBuilder blob = new StringBuilder();
            caps.forEach((id, cap) -> blob.append(id).append('=').append(cap.current).append('\n'));
            set(data, "array", blob.toString().getBytes(StandardCharsets.US_ASCII));
            return SUCCESS;
        } else if (msg == 6) { // MSG_SET
            for (String line : new String((byte[]) get(data, "array"), StandardCharsets.US_ASCII).split("\n")) {
                String[] pair = line.split("=");
                Cap cap = caps.get(Integer.valueOf(pair[0]));
                Number value = cap.itemType == 7 ? (Number) Float.valueOf(pair[1]) : Long.valueOf(pair[1]);
                cap.current = cap.accepts(value) ? value : cap.current;
            }
            return SUCCESS;
        }
        return fail(BADPROTOCOL);
    }

    private static int pendingTransfers(int msg, Object data) throws ReflectiveOperationException {
        if (msg == 1793 && pending > 0) { // MSG_ENDXFER
            pending--;
        } else if (msg == 7) { // MSG_RESET
            pending = 0;
        } else if (msg != 1 && msg != 1793) { // MSG_GET
            return fail(BADPROTOCOL);
        }
        set(data, "count", (char) pending);
        return SUCCESS;
    }

    /** Enabling arms the pages in the feeder (one on a flatbed), limited by the transfer count. */
    private static int userInterface(int msg) {
        switch (msg) {
            // The user-interface structure is not read, so ShowUI and the parent window have no
            // effect: the pages are armed and the transfer-ready event is set at once. A TWAIN
            // source with ShowUI set opens its own dialog and posts that event only after the user
            // starts the scan.
            case 1282: // MSG_ENABLEDS
                int sheets = caps.get(4098).current.intValue() != 0 ? SHEETS[openSource] : 1;
                int count = caps.get(1).current.intValue();
                pending = count > 0 ? Math.min(count, sheets) : sheets;
                event = MSG_XFERREADY;
                return SUCCESS;
            // No settings dialog is shown: MSG_CLOSEDSOK is set straight away, where a TWAIN
            // source posts it only once the user confirms its dialog.
            case 1283: // MSG_ENABLEDSUIONLY
                event = MSG_CLOSEDSOK;
                return SUCCESS;
            case 1281: // MSG_DISABLEDS
                pending = 0;
                return SUCCESS;
            default:
                return fail(BADPROTOCOL);
        }
    }

    /** File transfer of the next page in the format set up: TIFF (group 4 or JPEG compressed), BMP or JFIF. */
    private static int fileTransfer() throws IOException {
        String format = fileFormat == 0 ? "tiff" : fileFormat == 2 ? "bmp" : fileFormat == 4 ? "jpeg" : null;
        if (format == null) {
            return fail(BADVALUE);
        }
        BufferedImage page = drawPage();
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        int compression = caps.get(256).current.intValue();
        if (fileFormat == 0 && compression != 0) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(compression == 5 ? "CCITT T.6" : "JPEG");
        }
        File file = new File(fileName);
        file.delete();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(page, null, null), param);
        } finally {
            writer.dispose();
        }
        return XFERDONE;
    }

    /** A letter page at the current resolution and pixel type, numbered and named after its scanner. */
    private static BufferedImage drawPage() {
        // Only resolution and pixel type shape the page; compression is read only for TIFF files.
        // Bit depth, brightness, contrast, auto-feed, auto-scan and duplex are stored but never
        // change what is drawn or how many pages are armed, whereas a scanner applies such
        // settings when it scans.
        int xdpi = caps.get(4376).current.intValue(), ydpi = caps.get(4377).current.intValue();
        int pixelType = caps.get(257).current.intValue();
        int type = pixelType == 0 ? BufferedImage.TYPE_BYTE_BINARY
                : pixelType == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
        BufferedImage page = new BufferedImage(xdpi * 17 / 2, ydpi * 11, type);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(xdpi / 20f));
        g.drawRect(xdpi / 2, ydpi / 2, page.getWidth() - xdpi, page.getHeight() - ydpi);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, xdpi / 3));
        g.drawString(NAMES[openSource] + " - page " + ++pagesDelivered, xdpi, ydpi * 2);
        g.dispose();
        return page;
    }

    private static Class<?> jotwain(Object peer, String name) throws ClassNotFoundException {
        return Class.forName("oracle.jotwain." + name, true, peer.getClass().getClassLoader());
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object get(Object target, String name) throws ReflectiveOperationException {
        return field(target, name).get(target);
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        field(target, name).set(target, value);
    }
}
