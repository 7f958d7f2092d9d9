/*
 * Tests three XSL command-line tools by writing their input files into a temporary directory and
 * running each tool in a child JVM with the test's classpath. The working directory is that
 * temporary directory, so plain file names given as arguments resolve there. Each test then checks
 * the exit code and then an output file, standard output or standard error.
 */
package oracle.odc.xsltransformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs each tool's main in a child JVM, as its start line does, since main ends with System.exit. */
class XslToolsTest {

  @TempDir
  Path dir;

  /**
   * Three item elements make count(//item) equal 3; the id is the value read by XPath.
   */
  private static final String SOURCE = "<order><id> 42 </id><item>a</item><item>b</item><item>c</item></order>";

  /**
   * If given, the property goes before the class name, so the child JVM takes it as a system
   * property and not as a program argument.
   */
  private Process run(String property, Class<?> tool, String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path")));
    if (property != null) {
      command.add(property);
    }
    command.add(tool.getName());
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command).directory(dir.toFile()).start();
    // The call returns only after the child has exited, so exitValue can be read without an
    // exception.
    process.waitFor();
    return process;
  }

  private String file(String name, String content) throws Exception {
    return Files.writeString(dir.resolve(name), content).toString();
  }

  @Test
  void transformsWithParameterFile() throws Exception {
    file("style.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:param name='COUNTRY'/><xsl:template match='/'>"
        + "<out country='{$COUNTRY}'><xsl:value-of select='count(//item)'/></out></xsl:template></xsl:stylesheet>");
    file("in.xml", SOURCE);
    // The first line is a comment line and the second sets the stylesheet parameter COUNTRY, so
    // the output should be country USA with item count 3.
    file("params.txt", "# comment\n\"COUNTRY\"=\"USA\"\n");
    assertEquals(0, run(null, XslTransformationEngine.class, "style.xsl", "in.xml", "out.xml", "params.txt").exitValue());
    assertTrue(Files.readString(dir.resolve("out.xml")).contains("<out country=\"USA\">3</out>"));
  }

  @Test
  void fillsFieldValuesFromXPaths() throws Exception {
    file("in.xml", SOURCE);
    file("indexdef.xml", "<indexes><index><_xpath>/order/id</_xpath></index>"
        + "<index><fieldValue>old</fieldValue><_xpath>count(//item)</_xpath></index></indexes>");
    Process process = run(null, XslTransformationXPathEngine.class, "indexdef.xml", "in.xml");
    // All whitespace is removed so the check does not depend on the tool's indentation.
    String out = new String(process.getInputStream().readAllBytes()).replaceAll("\\s", "");
    assertEquals(0, process.exitValue());
    // The old fieldValue is expected to be replaced. A count XPath gives a number, so it prints as
    // 3.0, while the path /order/id gives the element's text.
    assertTrue(out.contains("<indexes><index><fieldValue>42</fieldValue></index><index><fieldValue>3.0</fieldValue></index></indexes>"), out);
  }

  @Test
  void extractsEachMatchToItsOwnFile() throws Exception {
    file("in.xml", SOURCE);
    file("xpath.txt", "//item");
    // capture.tmp.dir sends the extracted files into the temporary directory. Standard output
    // lists one file path for each match.
    Process process = run("-Dcapture.tmp.dir=" + dir, XslTransformationElementExtractionEngine.class,
        "orders.xml", "xpath.txt", "in.xml");
    List<String> paths = new String(process.getInputStream().readAllBytes()).lines().toList();
    assertEquals(0, process.exitValue());
    assertEquals(3, paths.size());
    // There are three matches and the second is item b, so numbering starts at 0000 and the second
    // file ends in 0001.
    assertTrue(paths.get(1).endsWith("orders.0001.xml"));
    assertTrue(Files.readString(Path.of(paths.get(1))).contains("<item>b</item>"));
  }

  @Test
  void missingXmlExitsWith103() throws Exception {
    file("style.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'/>");
    // The stylesheet exists but missing.xml does not, so the tool must stop with its XML error
    // code.
    Process process = run(null, XslTransformationEngine.class, "style.xsl", "missing.xml");
    assertEquals(XslTransformationEngine.XML_ERROR_CODE, process.exitValue());
    assertTrue(new String(process.getErrorStream().readAllBytes()).contains("Unable to locate XML from argument 'missing.xml'"));
  }
}
