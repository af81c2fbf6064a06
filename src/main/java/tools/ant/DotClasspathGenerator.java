/*
 * An Ant task that edits a classpath XML file in one of three modes picked by the action
 * attribute: reset overwrites the file with a loaded template, source inserts one src entry, and
 * lib inserts one lib entry for each file matched by the nested filesets. Both add modes read the
 * existing file and insert text by replacing its closing </classpath> tag. The file must therefore
 * already exist and contain that tag, so reset has to run before either add mode.
 */
package tools.ant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;

public class DotClasspathGenerator extends TemplatedFileGenerator {
  private static final String RESET_ACTION = "reset";
  private static final String ADD_SOURCE_ACTION = "source";
  private static final String ADD_LIB_ACTION = "lib";

  private String action;
  private File dotClasspathFile;
  private String srcName;
  /**
   * Filled by addFileset, once for each nested fileset element; only the lib action reads it.
   */
  private final List<FileSet> libraries = new ArrayList<FileSet>();

  public void setAction(String action) {
    this.action = action;
  }

  public void setDotClasspathFile(File dotClasspathFile) {
    this.dotClasspathFile = dotClasspathFile;
  }

  public void setSrcName(String srcName) {
    this.srcName = srcName;
  }

  public void addFileset(FileSet fileset) {
    libraries.add(fileset);
  }

  @Override
  public void execute() throws BuildException {
    super.execute();
    try {
      // Action matching is case-sensitive and an unrecognised value does nothing; action must be
      // set, because a null action throws here.
      if (action.equals(RESET_ACTION)) {
        FileUtils.writeStringToFile(
            dotClasspathFile, loadTemplate("dot-classpath-template.xml"));
      } else if (action.equals(ADD_SOURCE_ACTION)) {
        String dotClasspath = FileUtils.readFileToString(dotClasspathFile);
        // String.replace changes every occurrence of the closing tag, and the new entry ends with
        // that tag again so later insertions still find it.
        dotClasspath = dotClasspath.replace("</classpath>",
            "    <classpathentry kind=\"src\" path=\"" + srcName
                + "\"/>\n</classpath>");
        FileUtils.writeStringToFile(dotClasspathFile, dotClasspath);
      } else if (action.equals(ADD_LIB_ACTION)) {
        String dotClasspath = FileUtils.readFileToString(dotClasspathFile);
        for (FileSet fileset : libraries) {
          // A fileset whose directory does not exist is skipped instead of failing the scan.
          if (fileset.getDir().exists()) {
            DirectoryScanner scanner = fileset.getDirectoryScanner(getProject());
            String[] files = scanner.getIncludedFiles();
            for (String filename : files) {
              // Each replacement builds on the previous result, so entries pile up in scanner
              // order just before the closing tag.
              dotClasspath = dotClasspath
                  .replace(
                      "</classpath>",
                      "    <classpathentry kind=\"lib\" path=\""
                          + computeLibLocation(fileset.getDir(), filename)
                          + "\"/>\n</classpath>");
            }
          }
        }
        // The file is written once, after all filesets have been scanned.
        FileUtils.writeStringToFile(dotClasspathFile, dotClasspath);
      }
    } catch (IOException e) {
      // Wraps I/O failures in BuildException so that Ant reports them and fails the build.
      throw new BuildException("Error handling template build files.", e);
    }
  }

  // Returns the library path relative to the project's base directory.
  private String computeLibLocation(File dir, String filename) {
    // With base dir /p, dir /p/lib and a.jar, this gives /p/lib/a.jar and then lib/a.jar; a path
    // outside the base dir stays absolute.
    return new File(dir, filename).getAbsolutePath()
        .replace(getProject().getBaseDir().getAbsolutePath() + File.separatorChar, "");
  }
}
