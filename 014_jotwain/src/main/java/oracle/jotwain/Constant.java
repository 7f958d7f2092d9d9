/*
 * Collects, as int and boolean constants, the numeric codes that a Java layer over the TWAIN
 * scanning protocol trades with native code. These are capability identifiers, the data group,
 * data type and message codes of each operation, container and item types, return and condition
 * codes, the allowed values of many capabilities, extended image info identifiers, and two sets of
 * session state numbers. No state or logic lives here: classes implement or reference the
 * interface and compare or pass these ints. Several groups reuse the same numbers, so a value
 * means something only together with the argument or field that carries it.
 */
package oracle.jotwain;

public abstract interface Constant
{
  /**
   * Every interface field is implicitly public, static and final, and this one is a compile-time
   * constant. Classes that read it keep their own copy of true, so changing it here takes effect
   * only once those classes are rebuilt.
   */
  public static final boolean DEBUG = true;
  /**
   * These two audio capability numbers, 4609 and 4610 (0x1201 and 0x1202), are also the numbers of
   * TWEI_BARCODEY and TWEI_BARCODETEXT. A capability identifier and an extended image info
   * identifier can therefore compare equal while meaning different things.
   */
  public static final int ACAP_AUDIOFILEFORMAT = 4609;
  public static final int ACAP_XFERMECH = 4610;
  /**
   * 32768 is 0x8000, the same base used by TWCC_CUSTOMBASE, DAT_CUSTOMBASE and TWRC_CUSTOMBASE.
   * Identifiers at or above it lie outside every standard range listed in this interface.
   */
  public static final int CAP_CUSTOMBASE = 32768;
  /**
   * Stands apart from the other general capabilities, which start at 4096 (0x1000) with CAP_AUTHOR
   * and climb by one from there.
   */
  public static final int CAP_XFERCOUNT = 1;
  public static final int CAP_AUTHOR = 4096;
  public static final int CAP_CAPTION = 4097;
  public static final int CAP_FEEDERENABLED = 4098;
  public static final int CAP_FEEDERLOADED = 4099;
  public static final int CAP_TIMEDATE = 4100;
  public static final int CAP_SUPPORTEDCAPS = 4101;
  public static final int CAP_EXTENDEDCAPS = 4102;
  public static final int CAP_AUTOFEED = 4103;
  public static final int CAP_CLEARPAGE = 4104;
  public static final int CAP_FEEDPAGE = 4105;
  public static final int CAP_REWINDPAGE = 4106;
  public static final int CAP_INDICATORS = 4107;
  public static final int CAP_SUPPORTEDCAPSEXT = 4108;
  public static final int CAP_PAPERDETECTABLE = 4109;
  public static final int CAP_UICONTROLLABLE = 4110;
  public static final int CAP_DEVICEONLINE = 4111;
  public static final int CAP_AUTOSCAN = 4112;
  public static final int CAP_THUMBNAILSENABLED = 4113;
  public static final int CAP_DUPLEX = 4114;
  public static final int CAP_DUPLEXENABLED = 4115;
  public static final int CAP_ENABLEDSUIONLY = 4116;
  public static final int CAP_CUSTOMDSDATA = 4117;
  public static final int CAP_ENDORSER = 4118;
  public static final int CAP_JOBCONTROL = 4119;
  public static final int CAP_ALARMS = 4120;
  public static final int CAP_ALARMVOLUME = 4121;
  public static final int CAP_AUTOMATICCAPTURE = 4122;
  public static final int CAP_TIMEBEFOREFIRSTCAPTURE = 4123;
  public static final int CAP_TIMEBETWEENCAPTURES = 4124;
  public static final int CAP_CLEARBUFFERS = 4125;
  public static final int CAP_MAXBATCHBUFFERS = 4126;
  public static final int CAP_DEVICETIMEDATE = 4127;
  public static final int CAP_POWERSUPPLY = 4128;
  public static final int CAP_CAMERAPREVIEWUI = 4129;
  public static final int CAP_DEVICEEVENT = 4130;
  public static final int CAP_SERIALNUMBER = 4132;
  public static final int CAP_PRINTER = 4134;
  public static final int CAP_PRINTERENABLED = 4135;
  public static final int CAP_PRINTERINDEX = 4136;
  public static final int CAP_PRINTERMODE = 4137;
  public static final int CAP_PRINTERSTRING = 4138;
  public static final int CAP_PRINTERSUFFIX = 4139;
  public static final int CAP_LANGUAGE = 4140;
  public static final int CAP_FEEDERALIGNMENT = 4141;
  public static final int CAP_FEEDERORDER = 4142;
  public static final int CAP_REACQUIREALLOWED = 4144;
  public static final int CAP_BATTERYMINUTES = 4146;
  public static final int CAP_BATTERYPERCENTAGE = 4147;
  public static final int CAP_MICRENABLED = 4152;
  /**
   * Image capabilities are not listed in numeric order. The high block starts at ICAP_AUTOBRIGHT
   * 4352 (0x1100), and ICAP_TILES at 4379 is 0x111B within it.
   */
  public static final int ICAP_TILES = 4379;
  public static final int ICAP_BITORDERCODES = 4390;
  public static final int ICAP_PIXELFLAVORCODES = 4391;
  public static final int ICAP_JPEGPIXELTYPE = 4392;
  public static final int ICAP_TIMEFILL = 4394;
  public static final int ICAP_BITDEPTH = 4395;
  public static final int ICAP_BITDEPTHREDUCTION = 4396;
  public static final int ICAP_UNDEFINEDIMAGESIZE = 4397;
  public static final int ICAP_IMAGEDATASET = 4398;
  public static final int ICAP_EXTIMAGEINFO = 4399;
  public static final int ICAP_MINIMUMHEIGHT = 4400;
  public static final int ICAP_MINIMUMWIDTH = 4401;
  public static final int ICAP_FLIPROTATION = 4406;
  public static final int ICAP_BARCODEDETECTIONENABLED = 4407;
  public static final int ICAP_SUPPORTEDBARCODETYPES = 4408;
  public static final int ICAP_BARCODEMAXSEARCHPRIORITIES = 4409;
  public static final int ICAP_BARCODESEARCHPRIORITIES = 4410;
  public static final int ICAP_BARCODESEARCHMODE = 4411;
  public static final int ICAP_BARCODEMAXRETRIES = 4412;
  public static final int ICAP_BARCODETIMEOUT = 4413;
  public static final int ICAP_ZOOMFACTOR = 4414;
  public static final int ICAP_PATCHCODEDETECTIONENABLED = 4415;
  public static final int ICAP_SUPPORTEDPATCHCODETYPES = 4416;
  public static final int ICAP_PATCHCODEMAXSEARCHPRIORITIES = 4417;
  public static final int ICAP_PATCHCODESEARCHPRIORITIES = 4418;
  public static final int ICAP_PATCHCODESEARCHMODE = 4419;
  public static final int ICAP_PATCHCODEMAXRETRIES = 4420;
  public static final int ICAP_PATCHCODETIMEOUT = 4421;
  /**
   * ICAP_FLASHUSED2 (4422) and ICAP_FLASHUSED (4359) are separate identifiers, so a lookup by one
   * never finds the other.
   */
  public static final int ICAP_FLASHUSED2 = 4422;
  public static final int ICAP_IMAGEFILTER = 4423;
  public static final int ICAP_NOISEFILTER = 4424;
  public static final int ICAP_OVERSCAN = 4425;
  public static final int ICAP_AUTOMATICBORDERDETECTION = 4432;
  public static final int ICAP_AUTOMATICDESKEW = 4433;
  public static final int ICAP_AUTOMATICROTATE = 4434;
  public static final int ICAP_JPEGQUALITY = 4435;
  public static final int ICAP_AUTOMATICLENGTHDETECTION = 4440;
  public static final int ICAP_SUPPORTEDEXTIMAGEINFO = 4446;
  /**
   * These four image capabilities use the low block 256–259 (0x100–0x103), not the 0x11xx block
   * used by the rest. ICAP_XFERMECH (259) and ACAP_XFERMECH (4610) are different identifiers, but
   * both take TWSX values.
   */
  public static final int ICAP_PIXELTYPE = 257;
  public static final int ICAP_COMPRESSION = 256;
  public static final int ICAP_UNITS = 258;
  public static final int ICAP_XFERMECH = 259;
  public static final int ICAP_BITORDER = 4380;
  public static final int ICAP_CCITTKFACTOR = 4381;
  public static final int ICAP_LIGHTPATH = 4382;
  public static final int ICAP_PIXELFLAVOR = 4383;
  public static final int ICAP_PLANARCHUNKY = 4384;
  public static final int ICAP_ROTATION = 4385;
  public static final int ICAP_SUPPORTEDSIZES = 4386;
  public static final int ICAP_THRESHOLD = 4387;
  public static final int ICAP_XSCALING = 4388;
  public static final int ICAP_YSCALING = 4389;
  /**
   * 4352 is 0x1100, where the high block of image capabilities begins.
   */
  public static final int ICAP_AUTOBRIGHT = 4352;
  public static final int ICAP_BRIGHTNESS = 4353;
  public static final int ICAP_CONTRAST = 4355;
  public static final int ICAP_CUSTHALFTONE = 4356;
  public static final int ICAP_EXPOSURETIME = 4357;
  public static final int ICAP_FILTER = 4358;
  public static final int ICAP_FLASHUSED = 4359;
  public static final int ICAP_GAMMA = 4360;
  public static final int ICAP_HALFTONES = 4361;
  public static final int ICAP_HIGHLIGHT = 4362;
  public static final int ICAP_IMAGEFILEFORMAT = 4364;
  public static final int ICAP_LAMPSTATE = 4365;
  public static final int ICAP_LIGHTSOURCE = 4366;
  public static final int ICAP_ORIENTATION = 4368;
  public static final int ICAP_PHYSICALWIDTH = 4369;
  public static final int ICAP_PHYSICALHEIGHT = 4370;
  public static final int ICAP_SHADOW = 4371;
  public static final int ICAP_FRAMES = 4372;
  public static final int ICAP_XNATIVERESOLUTION = 4374;
  public static final int ICAP_YNATIVERESOLUTION = 4375;
  public static final int ICAP_XRESOLUTION = 4376;
  public static final int ICAP_YRESOLUTION = 4377;
  public static final int ICAP_MAXFRAMES = 4378;
  /**
   * Container kinds, numbered 3 to 6, tell how a capability's value is laid out: one value, an
   * array, an enumeration or a range. For example, a capability sent with TWON_ONEVALUE (5)
   * carries a single item whose type is one of the TWTY codes.
   */
  public static final int TWON_ARRAY = 3;
  public static final int TWON_ENUMERATION = 4;
  public static final int TWON_ONEVALUE = 5;
  public static final int TWON_RANGE = 6;
  public static final int TWON_ICONID = 962;
  public static final int TWON_DSMID = 461;
  public static final int TWON_DSMCODEID = 63;
  /**
   * All bits are set in an 8, 16 or 32 bit field: 255 is 0xFF and 65535 is 0xFFFF. Java's int is
   * signed two's complement, so -1 holds 0xFFFFFFFF, which native code reading an unsigned 32-bit
   * field sees as 4294967295.
   */
  public static final int TWON_DONTCARE8 = 255;
  public static final int TWON_DONTCARE16 = 65535;
  public static final int TWON_DONTCARE32 = -1;
  /**
   * Condition codes explain a failure in more detail and are numbered separately from the TWRC
   * return codes; both sets use 0 for success. TWCC_CUSTOMBASE at 32768 keeps extension codes
   * clear of the standard ones.
   */
  public static final int TWCC_SUCCESS = 0;
  public static final int TWCC_BUMMER = 1;
  public static final int TWCC_LOWMEMORY = 2;
  public static final int TWCC_NODS = 3;
  public static final int TWCC_MAXCONNECTIONS = 4;
  public static final int TWCC_OPERATIONERROR = 5;
  public static final int TWCC_BADCAP = 6;
  public static final int TWCC_BADPROTOCOL = 9;
  public static final int TWCC_BADVALUE = 10;
  public static final int TWCC_SEQERROR = 11;
  public static final int TWCC_BADDEST = 12;
  public static final int TWCC_CAPUNSUPPORTED = 13;
  public static final int TWCC_CAPBADOPERATION = 14;
  public static final int TWCC_CAPSEQERROR = 15;
  public static final int TWCC_DENIED = 16;
  public static final int TWCC_FILEEXISTS = 17;
  public static final int TWCC_FILENOTFOUND = 18;
  public static final int TWCC_NOTEMPTY = 19;
  public static final int TWCC_PAPERJAM = 20;
  public static final int TWCC_PAPERDOUBLEFEED = 21;
  public static final int TWCC_FILEWRITEERROR = 22;
  public static final int TWCC_CHECKDEVICEONLINE = 23;
  public static final int TWCC_NOMEDIA = 29;
  public static final int TWCC_CUSTOMBASE = 32768;
  /**
   * TWOR_PORTRAIT (0) and TWOR_LANDSCAPE (3), declared further down, share numbers with TWOR_ROT0
   * and TWOR_ROT270. An orientation read back as 3 therefore cannot tell which of the two names
   * set it.
   */
  public static final int TWOR_ROT0 = 0;
  public static final int TWOR_ROT90 = 1;
  public static final int TWOR_ROT180 = 2;
  public static final int TWOR_ROT270 = 3;
  public static final int TWPC_CHUNKY = 0;
  public static final int TWPC_PLANAR = 1;
  public static final int TWPF_CHOCOLATE = 0;
  public static final int TWPF_VANILLA = 1;
  /**
   * Transfer mechanisms are numbered 0 to 3. TWSX_NULL is -1, outside that range, so a comparison
   * against it never matches a real mechanism.
   */
  public static final int TWSX_NATIVE = 0;
  public static final int TWSX_FILE = 1;
  public static final int TWSX_MEMORY = 2;
  public static final int TWSX_FILE2 = 3;
  public static final int TWSX_NULL = -1;
  /**
   * Gives the order of bits within each byte of image data: 0 means least significant bit first, 1
   * means most significant first.
   */
  public static final int TWBO_LSBFIRST = 0;
  public static final int TWBO_MSBFIRST = 1;
  /**
   * Data argument types are grouped by high byte. 1–15 are control items, 257–267 (0x101–0x10B)
   * are image items, 513–515 (0x201–0x203) are audio items, and 769 (0x301) is DAT_SETUPFILEXFER2.
   */
  public static final int DAT_NULL = 0;
  public static final int DAT_CAPABILITY = 1;
  public static final int DAT_EVENT = 2;
  public static final int DAT_IDENTITY = 3;
  public static final int DAT_PARENT = 4;
  public static final int DAT_PENDINGXFERS = 5;
  public static final int DAT_SETUPMEMXFER = 6;
  public static final int DAT_SETUPFILEXFER = 7;
  public static final int DAT_STATUS = 8;
  public static final int DAT_USERINTERFACE = 9;
  public static final int DAT_XFERGROUP = 10;
  public static final int DAT_TWUNKIDENTITY = 11;
  public static final int DAT_CUSTOMDSDATA = 12;
  public static final int DAT_DEVICEEVENT = 13;
  public static final int DAT_FILESYSTEM = 14;
  public static final int DAT_PASSTHRU = 15;
  public static final int DAT_IMAGEINFO = 257;
  public static final int DAT_IMAGELAYOUT = 258;
  public static final int DAT_IMAGEMEMXFER = 259;
  public static final int DAT_IMAGENATIVEXFER = 260;
  public static final int DAT_IMAGEFILEXFER = 261;
  public static final int DAT_CIECOLOR = 262;
  public static final int DAT_GRAYRESPONSE = 263;
  public static final int DAT_RGBRESPONSE = 264;
  public static final int DAT_JPEGCOMPRESSION = 265;
  public static final int DAT_PALETTE8 = 266;
  public static final int DAT_EXTIMAGEINFO = 267;
  /**
   * 769 is also MSG_OPENDSM. The two can be told apart only by which argument of an operation
   * holds the number.
   */
  public static final int DAT_SETUPFILEXFER2 = 769;
  public static final int DAT_AUDIOFILEXFER = 513;
  public static final int DAT_AUDIOINFO = 514;
  public static final int DAT_AUDIONATIVEXFER = 515;
  public static final int DAT_CUSTOMBASE = 32768;
  /**
   * Message codes are grouped by high byte. 1–8 are get, set, reset and query operations. 257–260
   * (0x101–0x104) are the event messages: transfer ready, close requested, close ok and device
   * event. 769 and 770 (0x301, 0x302) open and close the manager, and 1025–1027 (0x401–0x403)
   * open, close and select a source. 1281–1283 (0x501–0x503) enable or disable it, and 1793
   * (0x701) ends a transfer. For example, MSG_CLOSEDS is 4*256+2 = 1026.
   */
  public static final int MSG_CLOSEDSM = 770;
  public static final int MSG_CLOSEDS = 1026;
  public static final int MSG_CLOSEDSOK = 259;
  public static final int MSG_CLOSEDSREQ = 258;
  public static final int MSG_DEVICEEVENT = 260;
  public static final int MSG_DISABLEDS = 1281;
  public static final int MSG_ENABLEDS = 1282;
  public static final int MSG_ENABLEDSUIONLY = 1283;
  public static final int MSG_ENDXFER = 1793;
  /**
   * MSG_SET (6) is declared after MSG_RESET but comes before it numerically, so declaration order
   * says nothing about value order here.
   */
  public static final int MSG_GET = 1;
  public static final int MSG_GETCURRENT = 2;
  public static final int MSG_GETDEFAULT = 3;
  public static final int MSG_GETFIRST = 4;
  public static final int MSG_GETNEXT = 5;
  public static final int MSG_OPENDS = 1025;
  public static final int MSG_OPENDSM = 769;
  public static final int MSG_RESET = 7;
  public static final int MSG_SET = 6;
  public static final int MSG_USERSELECT = 1027;
  public static final int MSG_XFERREADY = 257;
  /**
   * The answer to this query is a set of TWQC bit flags, not a TWRC or TWCC code.
   */
  public static final int MSG_QUERYSUPPORT = 8;
  /**
   * Pixel types run from 0 to 8, with TWPT_BW at 0. Code that treats 0 as "not set" would confuse
   * it with black and white.
   */
  public static final int TWPT_BW = 0;
  public static final int TWPT_GRAY = 1;
  public static final int TWPT_RGB = 2;
  public static final int TWPT_PALETTE = 3;
  public static final int TWPT_CMY = 4;
  public static final int TWPT_CMYK = 5;
  public static final int TWPT_YUV = 6;
  public static final int TWPT_YUVK = 7;
  public static final int TWPT_CIEXYZ = 8;
  /**
   * Each flag is a distinct power of two so they can be combined with OR. A capability that allows
   * get, set and get current reports 1|2|8 = 11, and (flags & TWQC_SET) != 0 tests for set.
   * MSG_GET and TWQC_GET are both 1, but MSG_GETCURRENT is 2 while TWQC_GETCURRENT is 8, so the
   * two sets cannot be swapped.
   */
  public static final int TWQC_GET = 1;
  public static final int TWQC_SET = 2;
  public static final int TWQC_GETDEFAULT = 4;
  public static final int TWQC_GETCURRENT = 8;
  public static final int TWQC_RESET = 16;
  /**
   * Return codes run from 0 to 9. TWRC_CLOSEDSREQ (10) and TWRC_CLOSEDSOK (11), declared further
   * down, continue the sequence. TWRC_DSEVENT and TWRC_NOTDSEVENT separate events that belong to
   * the source from those that do not.
   */
  public static final int TWRC_SUCCESS = 0;
  public static final int TWRC_FAILURE = 1;
  public static final int TWRC_CHECKSTATUS = 2;
  public static final int TWRC_CANCEL = 3;
  public static final int TWRC_DSEVENT = 4;
  public static final int TWRC_NOTDSEVENT = 5;
  public static final int TWRC_XFERDONE = 6;
  public static final int TWRC_ENDOFLIST = 7;
  public static final int TWRC_INFONOTSUPPORTED = 8;
  public static final int TWRC_DATANOTAVAILABLE = 9;
  public static final int TWRC_CUSTOMBASE = 32768;
  /**
   * Item type codes run from 0 to 14 and decide how each item in a container is read. The signed
   * and unsigned integer widths come first, then the boolean, fixed-point and frame types, then
   * the string sizes.
   */
  public static final int TWTY_INT8 = 0;
  public static final int TWTY_INT16 = 1;
  public static final int TWTY_INT32 = 2;
  public static final int TWTY_UINT8 = 3;
  public static final int TWTY_UINT16 = 4;
  public static final int TWTY_UINT32 = 5;
  public static final int TWTY_BOOL = 6;
  public static final int TWTY_FIX32 = 7;
  public static final int TWTY_FRAME = 8;
  public static final int TWTY_STR32 = 9;
  public static final int TWTY_STR64 = 10;
  public static final int TWTY_STR128 = 11;
  public static final int TWTY_STR255 = 12;
  public static final int TWTY_STR1024 = 13;
  public static final int TWTY_UNI512 = 14;
  /**
   * File format codes run from 0 to 9. TWFF_NULL (-1) lies outside that range and never equals a
   * real format.
   */
  public static final int TWFF_TIFF = 0;
  public static final int TWFF_PICT = 1;
  public static final int TWFF_BMP = 2;
  public static final int TWFF_XBM = 3;
  public static final int TWFF_JFIF = 4;
  public static final int TWFF_FPX = 5;
  public static final int TWFF_TIFFMULTI = 6;
  public static final int TWFF_PNG = 7;
  public static final int TWFF_SPIFF = 8;
  public static final int TWFF_EXIF = 9;
  public static final int TWFF_NULL = -1;
  /**
   * Several paper size names share a number: TWSS_A4 and TWSS_A4LETTER are 1, TWSS_JISB5 and
   * TWSS_B5LETTER are 2, TWSS_ISOB4 and TWSS_B4 are 6, TWSS_ISOB6 and TWSS_B6 are 7, and
   * TWSS_ISOB3 and TWSS_B3 are 12. A value read back maps to more than one name. A Java switch
   * cannot list two such names as separate case labels, because duplicate constant labels do not
   * compile.
   */
  public static final int TWSS_NONE = 0;
  public static final int TWSS_A4LETTER = 1;
  public static final int TWSS_B5LETTER = 2;
  public static final int TWSS_USLETTER = 3;
  public static final int TWSS_USLEGAL = 4;
  public static final int TWSS_A5 = 5;
  public static final int TWSS_B4 = 6;
  public static final int TWSS_B6 = 7;
  public static final int TWSS_B3 = 12;
  public static final int TWSS_JISB5 = 2;
  public static final int TWSS_A3 = 11;
  public static final int TWSS_A4 = 1;
  public static final int TWSS_A6 = 13;
  public static final int TWSS_C4 = 14;
  public static final int TWSS_C5 = 15;
  public static final int TWSS_C6 = 16;
  public static final int TWSS_4A0 = 17;
  public static final int TWSS_2A0 = 18;
  public static final int TWSS_A0 = 19;
  public static final int TWSS_A1 = 20;
  public static final int TWSS_A2 = 21;
  public static final int TWSS_A7 = 22;
  public static final int TWSS_A8 = 23;
  public static final int TWSS_A9 = 24;
  public static final int TWSS_A10 = 25;
  public static final int TWSS_ISOB0 = 26;
  public static final int TWSS_ISOB1 = 27;
  public static final int TWSS_ISOB2 = 28;
  public static final int TWSS_ISOB3 = 12;
  public static final int TWSS_ISOB4 = 6;
  public static final int TWSS_ISOB5 = 29;
  public static final int TWSS_ISOB6 = 7;
  public static final int TWSS_ISOB7 = 30;
  public static final int TWSS_ISOB8 = 31;
  public static final int TWSS_ISOB9 = 32;
  public static final int TWSS_ISOB10 = 33;
  public static final int TWSS_JISB0 = 34;
  public static final int TWSS_JISB1 = 35;
  public static final int TWSS_JISB2 = 36;
  public static final int TWSS_JISB3 = 37;
  public static final int TWSS_JISB4 = 38;
  public static final int TWSS_JISB6 = 39;
  public static final int TWSS_JISB7 = 40;
  public static final int TWSS_JISB8 = 41;
  public static final int TWSS_JISB9 = 42;
  public static final int TWSS_JISB10 = 43;
  public static final int TWSS_C0 = 44;
  public static final int TWSS_C1 = 45;
  public static final int TWSS_C2 = 46;
  public static final int TWSS_C3 = 47;
  public static final int TWSS_C7 = 48;
  public static final int TWSS_C8 = 49;
  public static final int TWSS_C9 = 50;
  public static final int TWSS_C10 = 51;
  public static final int TWSS_USSTATEMENT = 52;
  public static final int TWSS_BUSINESSCARD = 53;
  public static final int TWSS_USEXECUTIVE = 10;
  public static final int TWSS_USLEDGER = 9;
  /**
   * Unit codes run from 0 to 5 and set how resolution, size and layout values are read;
   * TWUN_INCHES is 0.
   */
  public static final int TWUN_INCHES = 0;
  public static final int TWUN_CENTIMETERS = 1;
  public static final int TWUN_PICAS = 2;
  public static final int TWUN_POINTS = 3;
  public static final int TWUN_TWIPS = 4;
  public static final int TWUN_PIXELS = 5;
  /**
   * Together with a DAT code and a MSG code, the data group names the operation being sent, for
   * example DG_CONTROL with DAT_CAPABILITY and MSG_GET.
   */
  public static final int DG_CONTROL = 1;
  public static final int DG_IMAGE = 2;
  /**
   * Light source codes and the TWFT filter codes below agree on 0–4 (red, green, blue, none,
   * white) and then split at 5, where this set has UV and the filter set has cyan.
   */
  public static final int TWLS_RED = 0;
  public static final int TWLS_GREEN = 1;
  public static final int TWLS_BLUE = 2;
  public static final int TWLS_NONE = 3;
  public static final int TWLS_WHITE = 4;
  public static final int TWLS_UV = 5;
  public static final int TWLS_IR = 6;
  public static final int TWFT_RED = 0;
  public static final int TWFT_GREEN = 1;
  public static final int TWFT_BLUE = 2;
  public static final int TWFT_NONE = 3;
  public static final int TWFT_WHITE = 4;
  public static final int TWFT_CYAN = 5;
  public static final int TWFT_MAGENTA = 6;
  public static final int TWFT_YELLOW = 7;
  public static final int TWFT_BLACK = 8;
  public static final int TWLG_ENGLISH_USA = 13;
  /**
   * Selects between reflective and transmissive capture.
   */
  public static final int TWLP_REFLECTIVE = 0;
  public static final int TWLP_TRANSMISSIVE = 1;
  public static final int TWCY_USA = 1;
  /**
   * Despite the TWON prefix these are not container kinds. At 1 and 2 they sit below TWON_ARRAY
   * (3) and would not match any container check.
   */
  public static final int TWON_PROTOCOLMINOR = 1;
  public static final int TWON_PROTOCOLMAJOR = 2;
  public static final int TWOR_LANDSCAPE = 3;
  public static final int TWOR_PORTRAIT = 0;
  /**
   * 1000 is above every TWRC code declared here (0–11) and below the custom base 32768. If it is
   * reported in the same int as a return code, it cannot be mistaken for any of them.
   */
  public static final int JNI_FAILURE = 1000;
  /**
   * Action codes follow the order of session setup: load, open manager, select source, open
   * source. Closing the source, closing the manager and unloading then undo those steps in
   * reverse.
   */
  public static final int JT_ACTION_LOAD_SM = 0;
  public static final int JT_ACTION_OPEN_SM = 1;
  public static final int JT_ACTION_SELECT_DS = 2;
  public static final int JT_ACTION_OPEN_DS = 3;
  public static final int JT_ACTION_CLOSE_DS = 5;
  public static final int JT_ACTION_CLOSE_SM = 6;
  public static final int JT_ACTION_UNLOAD_SM = 7;
  /**
   * States 1–7 match TWAIN_STATE_PRESESSION through TWAIN_STATE_TRANSFERING one for one; for
   * example, JT_STATE_DS_ENABLED and TWAIN_STATE_DS_ENABLED are both 5. JT_STATE_UNKNOWN (0) and
   * JT_STATE_DS_NOT_IN_USE (-2) have no TWAIN_STATE counterpart. A range check such as state >=
   * JT_STATE_SM_OPEN must allow for these two values outside 1–7.
   */
  public static final int JT_STATE_SM_NOT_LOADED = 1;
  public static final int JT_STATE_SM_LOADED = 2;
  public static final int JT_STATE_SM_OPEN = 3;
  public static final int JT_STATE_DS_NOT_IN_USE = -2;
  public static final int JT_STATE_DS_OPEN = 4;
  public static final int JT_STATE_DS_ENABLED = 5;
  public static final int JT_STATE_TRANSFER_READY = 6;
  public static final int JT_STATE_TRANSFERING = 7;
  public static final int JT_STATE_UNKNOWN = 0;
  /**
   * 0 means no duplex, 1 means one-pass and 2 means two-pass; a zero value means single-sided.
   */
  public static final int TWDX_NONE = 0;
  public static final int TWDX_1PASSDUPLEX = 1;
  public static final int TWDX_2PASSDUPLEX = 2;
  /**
   * Return codes that continue after TWRC_DATANOTAVAILABLE (9). They are separate from
   * MSG_CLOSEDSOK (259) and MSG_CLOSEDSREQ (258), which are message codes with similar names.
   */
  public static final int TWRC_CLOSEDSOK = 11;
  public static final int TWRC_CLOSEDSREQ = 10;
  /**
   * Printer modes choose between a single string, several strings, or a compound string.
   */
  public static final int TWPM_SINGLESTRING = 0;
  public static final int TWPM_MULTISTRING = 1;
  public static final int TWPM_COMPOUNDSTRING = 2;
  /**
   * Extended image info identifiers start at 4608 (0x1200) and rise by one. Their low end overlaps
   * ACAP_AUDIOFILEFORMAT and ACAP_XFERMECH, so the surrounding call decides which meaning applies.
   */
  public static final int TWEI_BARCODEX = 4608;
  public static final int TWEI_BARCODEY = 4609;
  public static final int TWEI_BARCODETEXT = 4610;
  public static final int TWEI_BARCODETYPE = 4611;
  public static final int TWEI_DESHADETOP = 4612;
  public static final int TWEI_DESHADELEFT = 4613;
  public static final int TWEI_DESHADEHEIGHT = 4614;
  public static final int TWEI_DESHADEWIDTH = 4615;
  public static final int TWEI_DESHADESIZE = 4616;
  public static final int TWEI_SPECKLESREMOVED = 4617;
  public static final int TWEI_HORZLINEXCOORD = 4618;
  public static final int TWEI_HORZLINEYCOORD = 4619;
  public static final int TWEI_HORZLINELENGTH = 4620;
  public static final int TWEI_HORZLINETHICKNESS = 4621;
  public static final int TWEI_VERTLINEXCOORD = 4622;
  public static final int TWEI_VERTLINEYCOORD = 4623;
  public static final int TWEI_VERTLINELENGTH = 4624;
  public static final int TWEI_VERTLINETHICKNESS = 4625;
  public static final int TWEI_PATCHCODE = 4626;
  public static final int TWEI_ENDORSEDTEXT = 4627;
  public static final int TWEI_FORMCONFIDENCE = 4628;
  public static final int TWEI_FORMTEMPLATEMATCH = 4629;
  public static final int TWEI_FORMTEMPLATEPAGEMATCH = 4630;
  public static final int TWEI_FORMHORZDOCOFFSET = 4631;
  public static final int TWEI_FORMVERTDOCOFFSET = 4632;
  public static final int TWEI_BARCODECOUNT = 4633;
  public static final int TWEI_BARCODECONFIDENCE = 4634;
  public static final int TWEI_BARCODEROTATION = 4635;
  public static final int TWEI_BARCODETEXTLENGTH = 4636;
  public static final int TWEI_DESHADECOUNT = 4637;
  public static final int TWEI_DESHADEBLACKCOUNTOLD = 4638;
  public static final int TWEI_DESHADEBLACKCOUNTNEW = 4639;
  public static final int TWEI_DESHADEBLACKRLMIN = 4640;
  public static final int TWEI_DESHADEBLACKRLMAX = 4641;
  public static final int TWEI_DESHADEWHITECOUNTOLD = 4642;
  public static final int TWEI_DESHADEWHITECOUNTNEW = 4643;
  public static final int TWEI_DESHADEWHITERLMIN = 4644;
  public static final int TWEI_DESHADEWHITERLAVE = 4645;
  public static final int TWEI_DESHADEWHITERLMAX = 4646;
  public static final int TWEI_BLACKSPECKLESREMOVED = 4647;
  public static final int TWEI_WHITESPECKLESREMOVED = 4648;
  public static final int TWEI_HORZLINECOUNT = 4649;
  public static final int TWEI_VERTLINECOUNT = 4650;
  public static final int TWEI_DESKEWSTATUS = 4651;
  public static final int TWEI_SKEWORIGINALANGLE = 4652;
  public static final int TWEI_SKEWFINALANGLE = 4653;
  public static final int TWEI_SKEWCONFIDENCE = 4654;
  public static final int TWEI_SKEWWINDOWX1 = 4655;
  public static final int TWEI_SKEWWINDOWY1 = 4656;
  public static final int TWEI_SKEWWINDOWX2 = 4657;
  public static final int TWEI_SKEWWINDOWY2 = 4658;
  public static final int TWEI_SKEWWINDOWX3 = 4659;
  public static final int TWEI_SKEWWINDOWY3 = 4660;
  public static final int TWEI_SKEWWINDOWX4 = 4661;
  public static final int TWEI_SKEWWINDOWY4 = 4662;
  public static final int TWEI_BOOKNAME = 4664;
  public static final int TWEI_CHAPTERNUMBER = 4665;
  public static final int TWEI_DOCUMENTNUMBER = 4666;
  public static final int TWEI_PAGENUMBER = 4667;
  public static final int TWEI_CAMERA = 4668;
  public static final int TWEI_FRAMENUMBER = 4669;
  public static final int TWEI_FRAME = 4670;
  public static final int TWEI_PIXELFLAVOR = 4671;
  public static final int TWEI_ICCPROFILE = 4672;
  public static final int TWEI_LASTSEGMENT = 4673;
  public static final int TWEI_SEGMENTNUMBER = 4674;
  public static final int TWEI_MAGDATA = 4675;
  public static final int TWEI_MAGTYPE = 4676;
  public static final int TWEI_PAGESIDE = 4677;
  public static final int TWEI_FILESYSTEMSOURCE = 4678;
  public static final int TWEI_IMAGEMERGED = 4679;
  public static final int TWEI_MAGDATALENGTH = 4680;
  /**
   * Barcode rotations 0–3 have the same values as TWOR_ROT0 through TWOR_ROT270. TWBCOR_ROTX (4)
   * has no orientation counterpart.
   */
  public static final int TWBCOR_ROT0 = 0;
  public static final int TWBCOR_ROT90 = 1;
  public static final int TWBCOR_ROT180 = 2;
  public static final int TWBCOR_ROT270 = 3;
  public static final int TWBCOR_ROTX = 4;
  /**
   * Barcode search directions: horizontal only, vertical only, or both in the order named.
   */
  public static final int TWBD_HORZ = 0;
  public static final int TWBD_VERT = 1;
  public static final int TWBD_HORZVERT = 2;
  public static final int TWBD_VERTHORZ = 3;
  /**
   * Barcode type codes run from 0 to 19 and are the values listed for ICAP_SUPPORTEDBARCODETYPES
   * and reported with TWEI_BARCODETYPE.
   */
  public static final int TWBT_3OF9 = 0;
  public static final int TWBT_2OF5INTERLEAVED = 1;
  public static final int TWBT_2OF5NONINTERLEAVED = 2;
  public static final int TWBT_CODE93 = 3;
  public static final int TWBT_CODE128 = 4;
  public static final int TWBT_UCC128 = 5;
  public static final int TWBT_CODABAR = 6;
  public static final int TWBT_UPCA = 7;
  public static final int TWBT_UPCE = 8;
  public static final int TWBT_EAN8 = 9;
  public static final int TWBT_EAN13 = 10;
  public static final int TWBT_POSTNET = 11;
  public static final int TWBT_PDF417 = 12;
  public static final int TWBT_2OF5INDUSTRIAL = 13;
  public static final int TWBT_2OF5MATRIX = 14;
  public static final int TWBT_2OF5DATALOGIC = 15;
  public static final int TWBT_2OF5IATA = 16;
  public static final int TWBT_3OF9FULLASCII = 17;
  public static final int TWBT_CODABARWITHSTARTSTOP = 18;
  public static final int TWBT_MAXICODE = 19;
  /**
   * Patch code values run from 0 to 5, and TWPCH_PATCH6 is 4. Each number is the code's position
   * in this list, not the digit in its name.
   */
  public static final int TWPCH_PATCH1 = 0;
  public static final int TWPCH_PATCH2 = 1;
  public static final int TWPCH_PATCH3 = 2;
  public static final int TWPCH_PATCH4 = 3;
  public static final int TWPCH_PATCH6 = 4;
  public static final int TWPCH_PATCHT = 5;
  /**
   * Magnetic data type codes, 0 to 2, reported with TWEI_MAGTYPE.
   */
  public static final int TWMD_MICR = 0;
  public static final int TWMD_RAW = 1;
  public static final int TWMD_INVALID = 2;
  /**
   * Compression codes run from 0 to 12 and are the values of ICAP_COMPRESSION; TWCP_NONE is 0.
   */
  public static final int TWCP_NONE = 0;
  public static final int TWCP_PACKBITS = 1;
  public static final int TWCP_GROUP31D = 2;
  public static final int TWCP_GROUP31DEOL = 3;
  public static final int TWCP_GROUP32D = 4;
  public static final int TWCP_GROUP4 = 5;
  public static final int TWCP_JPEG = 6;
  public static final int TWCP_LZW = 7;
  public static final int TWCP_JBIG = 8;
  public static final int TWCP_PNG = 9;
  public static final int TWCP_RLE4 = 10;
  public static final int TWCP_RLE8 = 11;
  public static final int TWCP_BITFIELDS = 12;
  /**
   * The seven session states from 1 to 7, in the order a session moves through them. They match
   * the JT_STATE values with the same number.
   */
  public static final int TWAIN_STATE_PRESESSION = 1;
  public static final int TWAIN_STATE_SM_LOADED = 2;
  public static final int TWAIN_STATE_SM_OPEN = 3;
  public static final int TWAIN_STATE_DS_OPEN = 4;
  public static final int TWAIN_STATE_DS_ENABLED = 5;
  public static final int TWAIN_STATE_TRANSFER_READY = 6;
  public static final int TWAIN_STATE_TRANSFERING = 7;
}
