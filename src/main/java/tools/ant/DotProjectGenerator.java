/*
 * An Ant task that edits a project description XML file, choosing its mode from the action
 * attribute. Reset writes the template with @PROJECT_NAME@ replaced by the Ant project's name.
 * Link reads the existing file and inserts a linked-resource element in front of the closing
 * </linkedResources> tag, so the file must exist and contain that tag. Any other action value
 * changes nothing.
 */
package tools.ant;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;

public class DotProjectGenerator extends TemplatedFileGenerator {
  private static final String RESET_ACTION = "reset";
  private static final String ADD_LINK_ACTION = "link";

  private String action;
  private File dotProjectFile;
  private String linkName;
  private String linkLocation;

  public void setAction(String action) {
    this.action = action;
  }

  public void setDotProjectFile(File dotProjectFile) {
    this.dotProjectFile = dotProjectFile;
  }

  public void setLinkName(String linkName) {
    this.linkName = linkName;
  }

  public void setLinkLocation(String linkLocation) {
    this.linkLocation = linkLocation;
  }

  @Override
  public void execute() throws BuildException {
    super.execute();
    try {
      if (action.equals(RESET_ACTION)) {
        String template = loadTemplate("dot-project-template.xml");
        template = template.replace("@PROJECT_NAME@", getProject().getName());
        FileUtils.writeStringToFile(dotProjectFile, template);
      } else if (action.equals(ADD_LINK_ACTION)) {
        String dotProject = FileUtils.readFileToString(dotProjectFile);
        // Every </linkedResources> occurrence is replaced; the tag is written back after the new
        // link so later link calls can insert again.
        dotProject =
            dotProject.replace("</linkedResources>", makeLink(linkName,
                linkLocation) + "    </linkedResources>");
        FileUtils.writeStringToFile(dotProjectFile, dotProject);
      }
    } catch (IOException e) {
      // Wraps I/O failures in BuildException so that Ant reports them and fails the build.
      throw new BuildException("Error handling template build files.", e);
    }
  }

  /**
   * Builds a <link> element whose indentation matches the template's layout; name and location are
   * inserted as given, without XML escaping.
   */
  private String makeLink(String name, String location) {
    StringBuilder builder = new StringBuilder();
    builder.append("    <link>\n");
    builder.append("            <name>" + name + "</name>\n");
    builder.append("            <type>2</type>\n");
    builder.append("            <location>" + location + "</location>\n");
    builder.append("        </link>\n");
    return builder.toString();
  }
}
