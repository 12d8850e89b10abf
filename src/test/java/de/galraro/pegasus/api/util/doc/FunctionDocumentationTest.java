/*
 * Runs the javadoc tool with the project's doclet on the function library source and checks the
 * properties file it writes. The file must hold one entry per declared non-synthetic method and
 * flag deprecation and RequiresPeach per function. It must also describe one sample function's
 * parameters and return type exactly. The second test reads the descriptions directly and again
 * through the class loader from WithoutPeach, where results are reached by reflection.
 */
package de.galraro.pegasus.api.util.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galraro.pegasus.api.util.include.PegasusFunctions;
import de.galraro.pegasus.api.util.peach.WithoutPeach;
import de.galraro.pegasus.api.vo.RequiresPeach;
import de.galraro.pegasus.api.vo.doc.MethodDescription;

import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.tools.DocumentationTool;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FunctionDocumentationTest {

    /**
     * Resource path below both the source resources and the compiled classes folder, where
     * functions.properties is expected.
     */
    private static final String DOC_DIR = "de/galraro/pegasus/api/res/doc";

    private static List<Method> functions() {
        // Synthetic methods, which have no source of their own, are left out so the count matches
        // the declared functions.
        return Arrays.stream(PegasusFunctions.class.getDeclaredMethods()).filter(m -> !m.isSynthetic()).collect(Collectors.toList());
    }

    @Test
    void docletWritesEveryFunction(@TempDir Path root) throws Exception {
        // Both target folders are created first under the -d root, because the test expects the
        // doclet to write into each.
        Files.createDirectories(root.resolve("src/main/resources").resolve(DOC_DIR));
        Files.createDirectories(root.resolve("target/classes").resolve(DOC_DIR));
        // getSystemDocumentationTool returns null on a runtime without the javadoc tool, so this
        // test needs a full JDK.
        DocumentationTool javadoc = ToolProvider.getSystemDocumentationTool();
        try (StandardJavaFileManager files = javadoc.getStandardFileManager(null, null, null)) {
            // The test's own classpath is passed so javadoc can resolve the doclet and the
            // library's types; the source path is relative, so the test must run from the project
            // root.
            List<String> options = List.of("-d", root.toString(), "-classpath", System.getProperty("java.class.path"));
            // call() returns false when javadoc reports errors, which fails the test.
            assertTrue(javadoc.getTask(null, files, null, MethodDescriptionDocletBuilder.class, options,
                    files.getJavaFileObjects("src/main/java/de/galraro/pegasus/api/util/include/PegasusFunctions.java")).call());
        }

        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(root.resolve("src/main/resources").resolve(DOC_DIR).resolve("functions.properties"))) {
            properties.load(reader);
        }
        Set<String> peachFunctions = functions().stream().filter(m -> m.isAnnotationPresent(RequiresPeach.class)).map(Method::getName)
                .collect(Collectors.toSet());
        // method_count holds the number of entries, and each entry is keyed by its index as a
        // string, from 0 to count minus 1.
        int count = Integer.parseInt(properties.getProperty("method_count"));
        assertEquals(functions().size(), count);
        for (int i = 0; i < count; i++) {
            MethodDescription md = new MethodDescription();
            md.fromProperties(Integer.toString(i), properties);
            // Only getlisttem is expected to be deprecated; every other function must report
            // false.
            assertEquals(md.getName().equals("getlisttem"), md.isDeprecated(), md.getName());
            assertEquals(peachFunctions.contains(md.getName()), md.isRequiresPeach(), md.getName());
            // One function is checked in full as a sample of parameter types, parameter names and
            // return type.
            if (md.getName().equals("WorkingDaysDifference")) {
                assertEquals("TemporalAccessor start, TemporalAccessor end, Area origin, Area target", md.getParameters().stream()
                        .map(p -> p.getType() + " " + p.getName()).collect(Collectors.joining(", ")));
                assertEquals("double", md.getReturnType());
            }
        }
        // The doclet must also have written a copy under target/classes.
        assertTrue(Files.exists(root.resolve("target/classes").resolve(DOC_DIR).resolve("functions.properties")));
    }

    @Test
    void readsTheShippedDescriptions() throws Exception {
        // The two name sets must be equal, so order and repeated names do not matter.
        Set<String> names = PegasusFunctionsDocumentation.readMethodDescriptions().stream().map(MethodDescription::getName)
                .collect(Collectors.toSet());
        Set<String> expected = functions().stream().map(Method::getName).collect(Collectors.toSet());
        assertEquals(expected, names);

        // Loaded through a separate class loader, the reader class and its MethodDescription are
        // different classes from the ones imported here, so the result is read through reflection.
        Object withoutPeach = WithoutPeach.classLoader().loadClass(PegasusFunctionsDocumentation.class.getName())
                .getMethod("readMethodDescriptions").invoke(null);
        Set<String> shownWithoutPeach = new HashSet<>();
        for (Object md : (List<?>) withoutPeach) {
            shownWithoutPeach.add((String) md.getClass().getMethod("getName").invoke(md));
        }
        // Through that loader, only functions without RequiresPeach are expected.
        assertEquals(functions().stream().filter(m -> !m.isAnnotationPresent(RequiresPeach.class))
                .map(Method::getName).collect(Collectors.toSet()), shownWithoutPeach);
    }
}
