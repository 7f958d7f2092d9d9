/*
 * Holds one shared, fixed lookup table that pairs integer keys with readable file-format
 * descriptions, and answers whether a given key is in it. The private constructor fills the table
 * once. getInstance builds that single object on its first call and returns the same one
 * afterwards. checkValue and getOIThm both read the same HashMap, so callers call getInstance
 * first and then query it. Because getOIThm returns the map field itself, any change a caller
 * makes through it is seen by every later checkValue call.
 */
package oracle.captureexportservice.oilink;

import java.util.HashMap;

/**
 * Objects exist only through getInstance, since the sole constructor is private; the only state is
 * the table and the static reference.
 */
public class FileInfo {
	/**
	 * Maps each key to a description and is filled only by the constructor. Every stored value is
	 * a non-null string literal, so a null from get always means the key is absent. The stored
	 * keys run from 1000 up to 5007, with many gaps.
	 */
	private HashMap<Integer, String> OIThm = new HashMap<Integer, String>();
	/**
	 * Null until the first getInstance call; from then on it refers to the one object for as long
	 * as the class stays loaded.
	 */
	private static FileInfo single_instance = null;
	
	/**
	 * Returns the live map, not a copy, so a caller's put or remove changes what checkValue
	 * reports from then on. A caller that needs the description text for a key reads it from here
	 * with get.
	 */
	public HashMap<Integer, String> getOIThm() {
		return OIThm;
	}
	
	//Singleton
	public static FileInfo getInstance() {
		// The null test makes creation lazy: only the first call runs the constructor and fills
		// the whole table, and every later call goes straight to the return with that same object.
		if (single_instance == null)
			single_instance = new FileInfo();
		return single_instance;
	}
	
	/**
	 * Returns true exactly when the key maps to a description, which matches containsKey because
	 * no null value is ever stored. For example, checkValue(1557) finds a description and returns
	 * true, while checkValue(1026) returns false because the keys jump from 1025 to 1028. HashMap
	 * accepts a null key, and since none is stored, checkValue(null) returns false. The result is
	 * a boxed Boolean that is never null.
	 */
	public Boolean checkValue(Integer key) {
		// HashMap.get gives null both for an absent key and for a key mapped to null; here only
		// the first case can happen, because every value put is a literal.
		String val =  OIThm.get(key);
	    if (val == null) {
	       return false;
	    }
		return true;
	}
	
	/**
	 * Private so that only getInstance can build the table. The order of puts has no effect on
	 * lookups, since HashMap keeps no order; only a key's last put decides its description.
	 */
	private FileInfo() {
		// Entries from here through the encoded-text pairs are mail, messaging and calendar item
		// descriptions. A form-template variant sits on the key right after its base item, such as
		// 1357 and 1358.
		OIThm.put(1381, "Microsoft Outlook for Mac 2011");
		OIThm.put(1227, "Lotus Notes Database (NSF) or Template (NTF) File");
		OIThm.put(1831, "Microsoft Outlook OST 2013");
		OIThm.put(1357, "Outlook Non Delivery Report");
		OIThm.put(1358, "Outlook Non Delivery Report Form Template");
		OIThm.put(1359, "Outlook Post");
		OIThm.put(1360, "Outlook Post Form Template");
		OIThm.put(1361, "Outlook Distribution List");
		OIThm.put(1362, "Outlook Distribution List Form Template");
		OIThm.put(1363, "Outlook Clear Signed Email");
		OIThm.put(1364, "Outlook Clear Signed Email Form Template");
		OIThm.put(1365, "Outlook Opaque Signed Email Opaque");
		OIThm.put(1366, "Outlook Opaque Signed Email Form Template");
		OIThm.put(1370, "S/MIME (Secure/MIME)");
		OIThm.put(1371, "Clear Signed S/MIME (Secure/MIME)");
		OIThm.put(1132, "Text Mail");
		OIThm.put(1143, "Outlook Email");
		OIThm.put(1311, "Outlook Email Form Template");
		OIThm.put(1345, "Outlook Appointment");
		OIThm.put(1346, "Outlook Appointment Form Template");
		OIThm.put(1347, "Outlook Journal");
		OIThm.put(1348, "Outlook Journal Form Template");
		OIThm.put(1349, "Outlook Contact");
		OIThm.put(1350, "Outlook Contact Form Template");
		OIThm.put(1351, "Outlook Sticky Note");
		OIThm.put(1352, "Outlook Sticky Note Form Template");
		OIThm.put(1353, "Outlook Task");
		OIThm.put(1354, "Outlook Task Form Template");
		// Some entries that don't match their neighbours' theme sit inside a group; a key's
		// position in this list carries no meaning for lookups.
		OIThm.put(1355, "Password Protected Microsoft Word 2010-2016");
		OIThm.put(1356, "Apple Mail 2.0 Message (EMLX)");
		OIThm.put(1817, "mbox(RFC-822 mailbox)");
		OIThm.put(1187, "Internet Message");
		OIThm.put(1189, "Microsoft Outlook PST/OST 97/2000/XP");
		OIThm.put(1192, "Internet Mail Message");
		OIThm.put(1193, "Internet News Message");
		OIThm.put(1194, "Outlook Express News Message");
		OIThm.put(1195, "Outlook Express Mail Message");
		OIThm.put(1197, "Transport-Neutral Encapsulation Format(TNEF)");
		OIThm.put(1198, "MHTML(Web Archive)");
		OIThm.put(2015, "Mail Archive DXL");
		OIThm.put(2016, "Mail Message DXL");
		OIThm.put(2017, "Generic DXL");
		// Each encoding takes a pair of keys: an even key for the text and the next odd key for
		// its continued part, covering 4050 to 4057.
		OIThm.put(4050, "UUE Encoded Text");
		OIThm.put(4051, "UUE Encoded Continued Part");
		OIThm.put(4052, "XXE Encoded Text");
		OIThm.put(4053, "XXE Encoded Continued Part");
		OIThm.put(4054, "YEnc Encoded Text");
		OIThm.put(4055, "YEnc Encoded Continued Part");
		OIThm.put(4056, "BinHex Encoded Text");
		OIThm.put(4057, "BinHex Encoded Continued Part");
		// Presentation and drawing descriptions start here. Keys are not in numeric order, so
		// checking whether a key is already present means searching the whole constructor, not
		// just nearby lines.
		OIThm.put(2262, "Microsoft PowerPoint 2016");
		OIThm.put(2263, "Microsoft PowerPoint 2016 Template");
		OIThm.put(2264, "Microsoft PowerPoint 2016 Macro Enabled Template");
		OIThm.put(2265, "Microsoft PowerPoint 2016 Slideshow");
		OIThm.put(2266, "Microsoft PowerPoint 2016 Macro Enabled Presentation");
		OIThm.put(2267, "Microsoft PowerPoint 2016 Macro Enabled Slideshow");
		OIThm.put(2268, "Corel Presentations X7");
		OIThm.put(2244, "Corel Presentations X6");
		OIThm.put(2253, "Libre Office 3.x Impress (ODF 1.2)");
		OIThm.put(2254, "Libre Office 3.x Draw (ODF 1.2)");
		OIThm.put(2255, "Libre Office 4.x Impress (ODF 1.2)");
		OIThm.put(2256, "Libre Office 4.x Draw (ODF 1.2)");
		OIThm.put(2257, "Apache Office 3.x Impress (ODF 1.2)");
		OIThm.put(2258, "Apache Office 3.x Draw (ODF 1.2)");
		OIThm.put(2259, "Apache Office 4.x Impress (ODF 1.2)");
		OIThm.put(2260, "Apache Office 4.x Draw (ODF 1.2)");
		OIThm.put(2230, "Corel Presentations X5");
		OIThm.put(2235, "Microsoft PowerPoint 2013");
		OIThm.put(2236, "PowerPoint 2013 Template");
		OIThm.put(2237, "PowerPoint 2013 Template Macro Enabled");
		OIThm.put(2238, "PowerPoint 2013 Slideshow file");
		OIThm.put(2239, "PowerPoint 2013 Macro Enabled");
		OIThm.put(2240, "PowerPoint 2013 Template Macro Enabled");
		OIThm.put(1637, "Password Protected Microsoft Powerpoint 2007/2008");
		OIThm.put(2214, "Open Office 3.x Impress (ODF 1.2)");
		OIThm.put(2215, "Open Office 3.x Draw (ODF 1.2)");
		OIThm.put(2216, "Corel Presentations X4");
		OIThm.put(2218, "StarOffice 9 Impress (ODF 1.2)");
		OIThm.put(2219, "StarOffice 9 Draw (ODF 1.2)");
		OIThm.put(2220, "Oracle Open Office 3.x Impress (ODF 1.2)");
		OIThm.put(2221, "Oracle Open Office 3.x Draw (ODF 1.2)");
		OIThm.put(2222, "Microsoft PowerPoint 2010/2011");
		OIThm.put(2223, "Microsoft PowerPoint 2010/2011 Template");
		OIThm.put(2224, "Microsoft PowerPoint 2010/2011 Macro Enabled Template");
		OIThm.put(2225, "Microsoft PowerPoint 2010/2011 Slideshow");
		OIThm.put(2226, "Microsoft PowerPoint 2010/2011 Macro Enabled Presentation");
		OIThm.put(2227, "Microsoft PowerPoint 2010/2011 Macro Enabled Slideshow");
		OIThm.put(2228, "Password Protected Microsoft PowerPoint 2010-2016");
		OIThm.put(1633, "StarOffice 8 Impress (ODF 1.1)");
		OIThm.put(1635, "Microsoft PowerPoint 2007/2008");
		OIThm.put(2203, "Open Office 1.x Impress");
		OIThm.put(2204, "Open Office 2.x Impress (ODF 1.1)");
		OIThm.put(2205, "IBM/Lotus Symphony Presentation (ODF 1.1)");
		OIThm.put(2206, "Open Office 1.x Draw");
		OIThm.put(2207, "Open Office 2.x Draw (ODF 1.1)");
		OIThm.put(2208, "Microsoft PowerPoint 2007/2008 Template");
		OIThm.put(2209, "Microsoft PowerPoint 2007/2008 Macro Enabled Presentation");
		OIThm.put(2210, "Microsoft PowerPoint 2007/2008 Macro Enabled Template");
		OIThm.put(2211, "Microsoft PowerPoint 2007/2008 Slideshow");
		OIThm.put(2212, "Microsoft PowerPoint 2007/2008 Macro Enabled Slideshow");
		OIThm.put(1526, "Freelance");
		OIThm.put(1538, "PowerPoint 4.0");
		OIThm.put(1540, "PowerPoint 3.0");
		OIThm.put(1543, "PowerPoint 7.0");
		OIThm.put(1547, "Freelance 96/97/Millennium Edition");
		OIThm.put(1548, "Mac PowerPoint 3.0");
		OIThm.put(1549, "Mac PowerPoint 4.0");
		OIThm.put(1550, "WordPerfect Presentations");
		OIThm.put(1555, "Corel Presentations 7.0 - 12.0 / X3-5");
		OIThm.put(1562, "PowerPoint 4.0 (extracted from docfile)");
		OIThm.put(1563, "Mac PowerPoint 4.0 (extracted from docfile)");
		// 1566 and 1567 carry the same text as 1548 and 1549; different keys may share a
		// description, and each still makes checkValue return true.
		OIThm.put(1566, "Mac PowerPoint 3.0");
		OIThm.put(1567, "Mac PowerPoint 4.0");
		OIThm.put(1581, "Microsoft PowerPoint 97-2004");
		OIThm.put(1592, "Microsoft PowerPoint Dual 95/97");
		OIThm.put(1600, "Microsoft PowerPoint 2000/2002");
		OIThm.put(1610, "StarOffice 5.2 Impress");
		OIThm.put(1626, "StarOffice 6 & 7 Draw");
		OIThm.put(1627, "StarOffice 6 & 7 Impress");
		OIThm.put(1632, "StarOffice 8 Draw (ODF 1.1)");
		// Word-processing, document-XML and other document descriptions follow, again in no strict
		// key order.
		OIThm.put(1384, "Microsoft Word 2016");
		OIThm.put(1385, "Microsoft Word 2016 Template");
		OIThm.put(1386, "Microsoft Word 2016 Macro Enabled Document");
		OIThm.put(1387, "Microsoft Word 2016 Macro Enabled Template");
		OIThm.put(2273, "Apple iWork 2013/2014 Keynote File");
		OIThm.put(2018, "Mail Rule DXL");
		OIThm.put(1140, "Ichitaro 8.x-13.x/2004-2014");
		OIThm.put(1367, "Apple iWork Pages File");
		OIThm.put(1379, "Libre Office 3.x Writer (ODF 1.2)");
		OIThm.put(1380, "Libre Office 4.x Writer (ODF 1.2)");
		OIThm.put(1382, "Apache Office 3.x Writer (ODF 1.2)");
		OIThm.put(1383, "Apache Office 4.x Writer (ODF 1.2)");
		OIThm.put(1829, "Microsoft OneNote File");
		OIThm.put(2036, "Flexiondoc v5.7 (XML)");
		OIThm.put(2231, "Apple iWork Keynote File");
		OIThm.put(2035, "FlexionDoc v5.6 (XML)");
		OIThm.put(1108, "WordPro 96");
		OIThm.put(1307, "Microsoft Word XML 2003");
		OIThm.put(1308, "Microsoft Word XML 2007/2010");
		OIThm.put(1372, "Microsoft Word 2013");
		OIThm.put(1373, "Microsoft Word 2013 Template");
		OIThm.put(1374, "Microsoft Word 2013 Macro Enabled Document");
		OIThm.put(1375, "Microsoft Word 2013 Macro Enabled Template");
		OIThm.put(1824, "Microsoft OneNote Package");
		OIThm.put(1828, "Microsoft OneNote Table of Contents File");
		OIThm.put(2233, "Scalable Vector Graphics File");
		OIThm.put(1341, "Trillian Text Log File");
		OIThm.put(1343, "Microsoft Live Messenger Log File");
		OIThm.put(1467, "Microsoft Excel XML 2003");
		OIThm.put(1704, "Macromedia Flash 4-8");
		OIThm.put(2034, "FlexionDoc v5.5 (XML)");
		OIThm.put(1306, "Yahoo! Messenger Archive");
		OIThm.put(1313, "Password Protected Microsoft Word 2007/2008");
		OIThm.put(1331, "Open Office 3.x Writer (ODF 1.2)");
		OIThm.put(1332, "StarOffice 9 Writer (ODF 1.2)");
		OIThm.put(1333, "Oracle Open Office 3.x Writer (ODF 1.2)");
		OIThm.put(1335, "Kingsoft Office Writer File");
		OIThm.put(1336, "Microsoft Word 2010/2011");
		OIThm.put(1337, "Microsoft Word 2010/2011 Template");
		OIThm.put(1338, "Microsoft Word 2010/2011 Macro Enabled Document");
		OIThm.put(1339, "Microsoft Word 2010/2011 Macro Enabled Template");
		// This first value for 2007 does not last: a later put in this constructor uses the same
		// key and replaces it, so getOIThm().get(2007) returns the later description.
		OIThm.put(2007, "Domino XML Document");
		OIThm.put(2032, "Flexiondoc v5.4 (XML)");
		OIThm.put(2033, "Flexiondoc, Latest version (XML)");
		OIThm.put(1309, "StarOffice 8 Writer (ODF 1.1)");
		OIThm.put(1314, "Microsoft Word 2007/2008 Template");
		OIThm.put(1323, "Open Office 1.x Writer");
		OIThm.put(1324, "Open Office 2.x Writer (ODF 1.1)");
		OIThm.put(1325, "IBM/Lotus Symphony Document (ODF 1.1)");
		OIThm.put(1327, "Microsoft Word 2007/2008 Macro Enabled Document");
		OIThm.put(1328, "Microsoft Word 2007/2008 Macro Enabled Template");
		OIThm.put(1329, "Microsoft Word Picture");
		OIThm.put(2030, "Flexiondoc v5.3 (XML)");
		// From 1000 the keys run mostly in sequence but skip numbers with no entry, such as 1026,
		// 1027, 1029 and 1042; checkValue returns false for those.
		OIThm.put(1000, "Word for DOS 4.x");
		OIThm.put(1001, "Word for DOS 5.x");
		OIThm.put(1002, "Wordstar 5.0");
		OIThm.put(1003, "Wordstar 4.0");
		OIThm.put(1004, "WordStar 2000");
		OIThm.put(1005, "WordPerfect 5.0");
		OIThm.put(1006, "MultiMate 3.6");
		OIThm.put(1007, "MultiMate Advantage 2");
		OIThm.put(1008, "IBM DCA/RFT");
		OIThm.put(1009, "IBM DisplayWrite 2 or 3");
		OIThm.put(1010, "SmartWare II");
		OIThm.put(1011, "Samna");
		OIThm.put(1012, "PFS: Write A");
		OIThm.put(1013, "PFS: Write B");
		OIThm.put(1014, "Professional Write 1");
		OIThm.put(1015, "Professional Write 2");
		OIThm.put(1016, "IBM Writing Assistant");
		OIThm.put(1017, "First Choice WP");
		OIThm.put(1018, "WordMarc");
		OIThm.put(1019, "Navy DIF");
		OIThm.put(1020, "Volkswriter");
		OIThm.put(1021, "DEC DX 3.0 and below");
		OIThm.put(1022, "Sprint");
		OIThm.put(1023, "WordPerfect 4.2");
		OIThm.put(1024, "TotalWord");
		OIThm.put(1025, "WangIWP");
		OIThm.put(1028, "Microsoft Rich Text Format");
		OIThm.put(1030, "Mac Word 4.0");
		OIThm.put(1031, "Mass 11");
		OIThm.put(1032, "MacWrite II");
		OIThm.put(1033, "XyWrite / Nota Bene");
		OIThm.put(1034, "IBM DCA/FFT");
		OIThm.put(1035, "Mac WordPerfect 1.x");
		OIThm.put(1036, "IBM DisplayWrite 4");
		OIThm.put(1037, "Mass 11");
		OIThm.put(1038, "WordPerfect 5.1/5.2");
		OIThm.put(1039, "MultiMate 4.0");
		OIThm.put(1040, "Q&A Write");
		OIThm.put(1041, "MultiMate Note");
		OIThm.put(1043, "PC File 5.0 Doc");
		OIThm.put(1044, "Lotus Manuscript 1.0");
		OIThm.put(1045, "Lotus Manuscript 2.0");
		OIThm.put(1046, "Enable WP 3.0");
		OIThm.put(1047, "Windows Write");
		OIThm.put(1048, "Microsoft Works 1.0");
		OIThm.put(1049, "Microsoft Works 2.0");
		OIThm.put(1050, "Wordstar 6.0");
		OIThm.put(1051, "OfficeWriter");
		OIThm.put(1053, "IBM DisplayWrite 5");
		OIThm.put(1054, "Word for Windows 1.x");
		OIThm.put(1056, "Ami");
		OIThm.put(1057, "Ami Pro");
		OIThm.put(1058, "First Choice 3 WP");
		OIThm.put(1059, "Mac WordPerfect 2.0");
		OIThm.put(1060, "Mac Works 2.0 WP");
		OIThm.put(1061, "Professional Write Plus");
		OIThm.put(1062, "Legacy");
		OIThm.put(1063, "Signature");
		OIThm.put(1064, "Wordstar for Windows");
		OIThm.put(1065, "Word for Windows 2.0");
		OIThm.put(1066, "JustWrite 1.0");
		OIThm.put(1067, "Wordstar 7.0");
		OIThm.put(1068, "Windows Works WP");
		OIThm.put(1069, "JustWrite 2.0");
		OIThm.put(1073, "Mac Word 5.x");
		OIThm.put(1074, "Enable WP 4.x");
		OIThm.put(1075, "WordPerfect 6.0");
		OIThm.put(1076, "Word for DOS 6.x");
		OIThm.put(1077, "DEC DX 3.1");
		OIThm.put(1078, "WordPerfect Encrypted");
		OIThm.put(1079, "Q&A Write 3");
		OIThm.put(1080, "Mac WordPerfect 3.0");
		OIThm.put(1081, "CEO Word");
		OIThm.put(1082, "Word 6.0 or 7.0");
		OIThm.put(1083, "WordPerfect 5.1 Far East");
		OIThm.put(1085, "Ichitaro 4.x/5.x/6.x");
		OIThm.put(1092, "CEO Write");
		OIThm.put(1093, "Windows Works 3.0 WP");
		OIThm.put(1094, "Microsoft WordPad");
		OIThm.put(1096, "Word for Windows 2.0 Object");
		OIThm.put(1097, "WordPerfect 6.1 - 12.0 / X3-7");
		OIThm.put(1098, "Fulcrum Document Format");
		OIThm.put(1099, "Europa Fulcrum");
		OIThm.put(1101, "Internet HTML");
		OIThm.put(1102, "Word 7.0");
		OIThm.put(1105, "Windows Works 4.0 WP");
		OIThm.put(1106, "PerfectWorks for Windows");
		OIThm.put(1107, "WordPerfect 7.0/8.0/10.0/X3/X4");
		OIThm.put(1118, "Text - Cyrillic (ANSI 1251)");
		OIThm.put(1119, "Text - Cyrillic (KOI8-R)");
		OIThm.put(1124, "Digital WPS Plus");
		OIThm.put(1125, "Mac Word 6");
		OIThm.put(1126, "Microsoft Word 97/98");
		OIThm.put(1128, "Interleaf 6");
		OIThm.put(1129, "MIFF 3.0");
		OIThm.put(1130, "MIFF 4.0");
		OIThm.put(1131, "MIFF 5.0");
		OIThm.put(1134, "Interleaf Japan");
		OIThm.put(1135, "MIFF 3.0 Japan");
		OIThm.put(1136, "MIFF 4.0 Japan");
		OIThm.put(1137, "MIFF 5.0 Japan");
		OIThm.put(1138, "MIFF 5.5");
		OIThm.put(1139, "WordPerfect 8.0/10.0");
		OIThm.put(1141, "vCard");
		OIThm.put(1144, "Pocket Word");
		OIThm.put(1145, "WordPro 97/Millennium");
		OIThm.put(1146, "Microsoft Word 2000");
		OIThm.put(1147, "Word 2000 HTML");
		OIThm.put(1148, "Excel 2000 HTML");
		OIThm.put(1149, "PowerPoint 2000 HTML");
		OIThm.put(1150, "Extensible Markup Language (XML)");
		OIThm.put(1151, "Wireless Markup Language (WML)");
		OIThm.put(1165, "StarOffice 5.2 Writer");
		OIThm.put(1166, "MIFF 6.0");
		OIThm.put(1167, "MIFF 6.0 Japan");
		OIThm.put(1168, "MIFF");
		OIThm.put(1170, "ASCII Text");
		OIThm.put(1179, "Hangul 97 Word Processor");
		OIThm.put(1180, "Hangul 2002 - 2010 Word Processor");
		OIThm.put(1181, "Internet HTML - Unicode");
		OIThm.put(1182, "XML with Doctype HTML");
		OIThm.put(1184, "EBCDIC encoded Text");
		OIThm.put(1185, "Microsoft Word 2002");
		OIThm.put(1186, "Microsoft Word 2003/2004");
		OIThm.put(1188, "StarOffice 6 & 7 Writer");
		OIThm.put(1196, "vCalendar");
		OIThm.put(1301, "PST Fields File");
		OIThm.put(1312, "Microsoft Word 2007/2008");
		OIThm.put(1487, "Microsoft Excel XML 2007/2010");
		OIThm.put(1800, "EXE / DLL File");
		OIThm.put(2004, "Flexiondoc v4.0 (XML)");
		OIThm.put(2005, "Flexiondoc v5.0 (XML)");
		OIThm.put(2006, "Flexiondoc v5.1 (XML)");
		// Replaces the description stored earlier for 2007, since HashMap.put overwrites an
		// existing key; the table keeps this text for 2007 and its size does not grow.
		OIThm.put(2007, "Flexiondoc v5.2 (XML)");		
		// Keys from 4000 hold plain-text descriptions that differ by character set or code page.
		// As elsewhere, numbers in this range with no entry, such as 4001 and 4006, are absent.
		OIThm.put(4000, "Unknown (ASCII)");
		OIThm.put(4002, "Unknown (ANSI)");
		OIThm.put(4003, "Unknown (Unicode)");
		OIThm.put(4004, "Unknown (ASCII 8)");
		OIThm.put(4005, "Unknown (ANSI 8)");
		OIThm.put(4007, "Unknown (Mac)");
		OIThm.put(4008, "Unknown (Mac 8)");
		OIThm.put(4009, "Text - Japanese (ShiftJIS)");
		OIThm.put(4010, "Text - Chinese (GB)");
		OIThm.put(4011, "Text - Korean Hangul");
		OIThm.put(4012, "Text - Chinese (Big5)");
		OIThm.put(4013, "Text - Unknown (DOS Latin 2)");
		OIThm.put(4014, "Text - Japanese (EUC)");
		OIThm.put(4015, "Text - Hebrew (7-bit)");
		OIThm.put(4016, "Text - Hebrew (IBM PC8)");
		OIThm.put(4017, "Text - Hebrew (VAX E0)");
		OIThm.put(4018, "Text - Hebrew (Windows ANSI 1255)");
		OIThm.put(4021, "Text - Arabic (Windows ANSI 1256)");
		OIThm.put(4022, "Text - 7-Bit File");
		OIThm.put(4023, "Text - Japanese (JIS)");
		OIThm.put(4024, "Text - Central European");
		OIThm.put(4025, "UTF-8 encoded Text");
		OIThm.put(4026, "Text - U.S. English/Portuguese (EBCDIC 37)");
		OIThm.put(4027, "Text - Austrian/German (EBCDIC 273)");
		OIThm.put(4028, "Text - Danish/Norwegian (EBCDIC 277)");
		OIThm.put(4029, "Text - Finnish/Swedish (EBCDIC 278)");
		OIThm.put(4030, "Text - Italian (EBCDIC 280)");
		OIThm.put(4031, "Text - Spanish (EBCDIC 284)");
		OIThm.put(4032, "Text - U.K. English (EBCDIC 285)");
		OIThm.put(4033, "Text - French (EBCDIC 297)");
		OIThm.put(4034, "Text - Belgian/International (EBCDIC 500)");
		OIThm.put(4035, "Text - Eastern European (EBCDIC 870)");
		OIThm.put(4036, "Text - Icelandic (EBCDIC 871)");
		OIThm.put(4037, "Text - Turkish (EBCDIC 1026)");
		// The run resumes at 4058, after the encoded-text pairs that hold 4050 to 4057, so both
		// groups share one numeric range without overlapping; 4038 to 4049 have no entry.
		OIThm.put(4058, "Text - Arabic (ASMO-708)");
		OIThm.put(4059, "Text - Arabic (DOS 720)");
		OIThm.put(4060, "Text - Arabic (ISO 8859-6)");
		OIThm.put(4061, "Text - Arabic (Mac)");
		OIThm.put(4062, "Text - Baltic (ISO 8859-4)");
		OIThm.put(4063, "Text - Baltic (ANSI 1257)");
		OIThm.put(4064, "Text - Central European (DOS OEM 852 Latin II)");
		OIThm.put(4065, "Text - C Europe (ISO 8859-2)");
		OIThm.put(4066, "Text - C Europe (Mac)");
		OIThm.put(4067, "Text - C Europe (ANSI 1250)");
		OIThm.put(4068, "Text - Chinese Simplified (Windows ANSI 936 [GB2312])");
		OIThm.put(4069, "Text - Chinese Traditional (Windows ANSI 950 [BIG5])");
		OIThm.put(4070, "Text - Cyrillic (DOS OEM 855)");
		OIThm.put(4071, "Text - Cyrillic (ISO 8859-5)");
		OIThm.put(4072, "Text - Cyrillic (KOI8-R)");
		OIThm.put(4073, "Text - Cyrillic (Mac)");
		OIThm.put(4074, "Text - Cyrillic (Windows ANSI 1251)");
		OIThm.put(4075, "Text - Greek (ISO 8859-7)");
		OIThm.put(4076, "Text - Greek (Mac)");
		OIThm.put(4077, "Text - Greek (Windows ANSI 1253)");
		OIThm.put(4078, "Text - Hebrew (DOS OEM 862)");
		OIThm.put(4079, "Text - Hebrew (ISO 8859-8)");
		OIThm.put(4080, "Text - Japanese (Mac)");
		OIThm.put(4082, "Text - Korean (Windows ANSI 1361 [Johab])");
		OIThm.put(4083, "Text - Korean (Windows ANSI 949)");
		OIThm.put(4084, "Text - Russian (DOS OEM 866)");
		OIThm.put(4085, "Text - Thai (Windows ANSI 874)");
		OIThm.put(4086, "Text - Turkish (DOS OEM 857)");
		OIThm.put(4087, "Text - Turkish (ISO 8859-9)");
		OIThm.put(4088, "Text - Turkish (Mac)");
		OIThm.put(4089, "Text - Turkish (Windows ANSI 1254)");
		OIThm.put(4090, "Text - Vietnamese (Windows ANSI 1258)");
		OIThm.put(4091, "Text - Western (ISO 8859-1)");
		OIThm.put(4092, "Text - Western (Mac)");
		OIThm.put(4093, "Text - Western European (Windows ANSI 1252)");
		// 1704 was already stored with this same text, so this put leaves the map's contents and
		// size unchanged.
		OIThm.put(1704, "Macromedia Flash 4-8");
		// Graphics, page-description and preview descriptions follow; 5007 is the highest key in
		// the table.
		OIThm.put(1604, "MIFF Graphic");
		OIThm.put(1580, "Post Script");
		OIThm.put(1611, "Adobe Illustrator 9");
		OIThm.put(1368, "Apple iWork Pages File Preview");
		OIThm.put(1486, "Apple iWork Numbers File Preview");
		OIThm.put(2232, "Apple iWork Keynote File Preview");
		OIThm.put(1557, "Adobe Acrobat (PDF)");
		OIThm.put(1636, "Microsoft XML Paper Specification");
		OIThm.put(5007, "PerfectWorks Picture");	
		// Diagram and chart descriptions end the table. After the last put the map is complete,
		// and no other code in this class adds to it.
		OIThm.put(2247, "Microsoft Visio 2013");
		OIThm.put(2248, "Microsoft Visio 2013 Template");
		OIThm.put(2251, "Microsoft Visio 2013 Macro Enabled Template");		
		OIThm.put(1631, "Microsoft Visio 2003/2007/2010");
		OIThm.put(1586, "Visio 4.x");
		OIThm.put(1595, "Visio 5.x");
		OIThm.put(1597, "Visio 6.x");
		OIThm.put(1568, "Harvard Graphics for Windows");
		OIThm.put(1523, "Harvard 3.0 Chart");
		OIThm.put(1524, "Harvard 2.0 Chart");
		OIThm.put(1558, "Framemaker");
	}
}
