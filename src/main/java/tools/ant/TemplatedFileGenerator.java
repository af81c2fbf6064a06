package tools.ant;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.tools.ant.Task;

/**
 * Base of the tasks that write a file from a template shipped beside their classes, in the same
 * jar.
 */
public abstract class TemplatedFileGenerator extends Task {
  /** Returns the text of the named template. */
  protected String loadTemplate(String name) throws IOException {
    return IOUtils.resourceToString(
        "tools/ant/" + name, StandardCharsets.UTF_8, getClass().getClassLoader());
  }
}
