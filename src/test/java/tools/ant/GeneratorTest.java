/*
 * Runs the dotproject and dotclasspath tasks from a build file written into a temporary folder,
 * through Ant's own project setup. Calls to ant in one test share that folder, so later calls see
 * files written by earlier ones. read checks that each written file parses as XML before its text
 * is compared. The cases cover reset followed by added entries, unknown actions and I/O failures.
 */
package tools.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the two tasks from a build file in Apache Ant, as a user's build does. */
public class GeneratorTest {
  /**
   * A fresh folder for each test, removed afterwards, so tests never share files.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Puts the given task elements into target t, defines both tasks by class name and runs that
   * target; build.xml is rewritten on each call, so only the calls passed in run.
   */
  private void ant(String calls) throws IOException {
    File buildFile = new File(dir.getRoot(), "build.xml");
    FileUtils.writeStringToFile(buildFile, "<project name='demo'>"
        + "<taskdef name='dotproject' classname='tools.ant.DotProjectGenerator'/>"
        + "<taskdef name='dotclasspath' classname='tools.ant.DotClasspathGenerator'/>"
        + "<target name='t'>" + calls + "</target></project>", StandardCharsets.UTF_8);
    Project project = new Project();
    project.init();
    // As in Ant, the base dir is the build file's folder, not Surefire's basedir system property.
    project.setBaseDir(dir.getRoot());
    ProjectHelper.configureProject(project, buildFile);
    project.executeTarget("t");
  }

  // Reads a written file, which must be well-formed XML.
  private String read(String name) throws Exception {
    File file = new File(dir.getRoot(), name);
    // The parsed document is discarded; parsing only throws if the file is not well-formed XML,
    // which fails the test.
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
  }

  @Test
  public void projectResetAndLink() throws Exception {
    ant("<dotproject action='reset' dotProjectFile='.project'/>");
    assertTrue(read(".project").contains("<name>demo</name>"));
    // Link adds to the file reset just above, so the check covers the exact indentation and
    // newlines of the added block.
    ant("<dotproject action='link' dotProjectFile='.project' linkName='l' linkLocation='/x'/>");
    assertTrue(read(".project").contains("<linkedResources>\n        <link>\n"
        + "            <name>l</name>\n            <type>2</type>\n"
        + "            <location>/x</location>\n        </link>\n    </linkedResources>"));
  }

  @Test
  public void classpathResetSourceAndLib() throws Exception {
    dir.newFolder("lib", "sub");
    dir.newFile("lib/a.jar");
    dir.newFile("lib/sub/b.jar");
    ant("<dotclasspath action='reset' dotClasspathFile='.classpath'/>");
    assertTrue(read(".classpath").endsWith("\"bin\"/>\n</classpath>\n"));
    // The fileset on a folder that does not exist comes first; the test expects it to add nothing,
    // and the jars under lib to follow in order, with the nested one last.
    ant("<dotclasspath action='source' dotClasspathFile='.classpath' srcName='src'/>"
        + "<dotclasspath action='lib' dotClasspathFile='.classpath'>"
        + "<fileset dir='missing'/><fileset dir='lib'/></dotclasspath>");
    // Expected paths use the platform separator, e.g. lib\sub\b.jar on Windows.
    String sep = File.separator;
    assertTrue(read(".classpath").endsWith("\"bin\"/>\n"
        + "    <classpathentry kind=\"src\" path=\"src\"/>\n"
        + "    <classpathentry kind=\"lib\" path=\"lib" + sep + "a.jar\"/>\n"
        + "    <classpathentry kind=\"lib\" path=\"lib" + sep + "sub" + sep + "b.jar\"/>\n"
        + "</classpath>\n"));
  }

  @Test
  public void unknownActionLeavesFileAlone() throws Exception {
    FileUtils.writeStringToFile(dir.newFile(".project"), "<a/>", StandardCharsets.UTF_8);
    ant("<dotproject action='other' dotProjectFile='.project'/>"
        + "<dotclasspath action='other' dotClasspathFile='.project'/>");
    assertEquals("<a/>", read(".project"));
  }

  @Test
  public void ioFailureFailsTheBuild() throws Exception {
    for (String task : new String[] {"dotproject action='link' dotProjectFile",
        "dotclasspath action='source' dotClasspathFile"}) {
      try {
        // No file named absent exists, so each task must fail the build.
        ant("<" + task + "='absent'/>");
        fail(task);
      } catch (BuildException e) {
        // Ant reports the failure as a BuildException, and its cause shows that the failure came
        // from I/O.
        assertTrue(e.getCause() instanceof IOException);
      }
    }
  }
}
