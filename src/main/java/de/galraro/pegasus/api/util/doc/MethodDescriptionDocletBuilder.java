package de.galraro.pegasus.api.util.doc;

import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.ReturnTree;
import com.sun.source.util.DocTrees;

import de.galraro.pegasus.api.util.TypeNameNormalizer;
import de.galraro.pegasus.api.vo.RequiresPeach;
import de.galraro.pegasus.api.vo.doc.MethodDescription;
import de.galraro.pegasus.api.vo.doc.ParameterDescription;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/**
 * Pegasus Java doc doclet documentation builder.
 * This class only compiles locally and is not needed to run Pegasus.
 * The purpose of this doclet is to generate descriptions and doc strings
 * of pegasus method specializations. All documentation is stored in the
 * classes {@link MethodDescription} and {@link ParameterDescription}. All
 * accessible methods of those classes, even the modifying ones, are supposed
 * to be accessible from the outside.
 * Instances of {@link MethodDescription} with all the nested descriptions
 * are generated once and are stored in a properties file. That properties
 * file gets bundled with the packaged GPF.
 * <b>Note:</b> Documentation references written in single quotes ('...')
 * are not resolved and will have to be linked manually. This is passed
 * along through all the parser functions as well. Documentation of
 * Pegasus Java doc currently doesn't support reference link directives
 * (written in curly braces surrounded by '@' like '@{@link ...}').
 */
public class MethodDescriptionDocletBuilder implements Doclet {
	public final static String PACKAGE_PATH = "/de/galraro/pegasus/api/res/doc/functions.properties";
	/**
	 * PACKAGE_PATH already starts with a slash, so these paths contain a double slash, which File
	 * tolerates.
	 */
	private final static String SOURCE_PATH = "/src/main/resources/" + PACKAGE_PATH;
	private final static String BUILD_PATH = "/target/classes" + PACKAGE_PATH;
	
	private final static Pattern ANNOTATION_PATTERN = Pattern.compile("^@([^\\s]+)\\s?(.+)?", Pattern.DOTALL);
	
	private DocTrees treeUtils;
	
	private String outputDir;
	
	public MethodDescriptionDocletBuilder() {
	}

	@Override
	public void init(Locale locale, Reporter rprtr) {
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public Set<? extends Option> getSupportedOptions() {
		Set<Option> options = new LinkedHashSet<>();
		// Add destination-dir parameter: -d <directory> or --destdir <directory>
	    options.add(new Option() {

	        @Override
	        public int getArgumentCount() {
	          return 1;
	        }

	        @Override
	        public String getDescription() {
	          return "Output directory";
	        }

	        @Override
	        public Kind getKind() {
	          return Kind.STANDARD;
	        }

	        @Override
	        public List<String> getNames() {
	          return List.of("--destdir", "-d");
	        }

	        @Override
	        public String getParameters() {
	          return "<string>";
	        }

	        @Override
	        public boolean process(String option, List<String> arguments) {
	          // Only the first argument is kept; without this option outputDir stays null and run
	          // fails at new File(outputDir).
	          outputDir = arguments.get(0);
	          return true;
	        }
	    });
	    return options;
	}

	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latest();
	}

	@Override
	public boolean run(DocletEnvironment environment) {
		treeUtils = environment.getDocTrees();
		
        Set<? extends Element> elements = environment.getSpecifiedElements();
        List<MethodDescription> descriptions = new ArrayList<>();
        
        for (Element element : elements) {
        	System.out.println("Generating properties javadoc for: " + element.toString());
            List<? extends Element> enclosedElements = element.getEnclosedElements();
            for (Element ee : enclosedElements) {
                // Only methods are documented; constructors, fields and nested types of each
                // specified element are skipped.
                if (ee.getKind() != ElementKind.METHOD) {
                    continue;
                }

               descriptions.add(runMethodDoc((ExecutableElement) ee));
            }
        }
        
        // Sorting with null uses the natural ordering, so MethodDescription must be Comparable;
        // the order fixes the numeric index each method gets in the file.
        descriptions.sort(null);
        
        File f = new File(outputDir);
        System.out.println("Output dir: " + f.getAbsolutePath());
        File srcOutFile = null;
        File buildOutFile = null;
        
        Properties properties = new Properties();
        // The reader loops up to method_count, so this count and the indices 0..n-1 must stay
        // consistent.
        properties.setProperty("method_count", Integer.toString(descriptions.size()));
        for (int i = 0; i < descriptions.size(); ++i) {
        	descriptions.get(i).toProperties(Integer.toString(i), properties);
        }
        
        // Both the source tree and the build output get the same file, so the running build sees
        // the update without a resource copy step; the parent directories must already exist.
        srcOutFile = new File(f.getAbsolutePath() + SOURCE_PATH);
        buildOutFile = new File(f.getAbsolutePath() + BUILD_PATH);
        System.out.println("src out: " + srcOutFile.getAbsolutePath());
        System.out.println("build out: " + buildOutFile.getAbsolutePath());
        
        try (FileOutputStream srcOut = new FileOutputStream(srcOutFile);
              FileOutputStream buildOut = new FileOutputStream(buildOutFile)) {
            properties.store(srcOut, "Automatically generated method def");
            properties.store(buildOut, "Automatically generated method def");
        } catch (IOException e) {
            System.err.println("Unable to write javadoc json");
            e.printStackTrace();
            // A write failure aborts the doclet run instead of leaving a silently stale file.
            throw new RuntimeException("Unable to write javadoc json", e);
        }

        return true;
	}

	private MethodDescription runMethodDoc(ExecutableElement methodElement) {
        MethodDescription md = new MethodDescription();
        
        md.setName(methodElement.getSimpleName().toString());
        
        for (VariableElement parameter : methodElement.getParameters()) {
        	ParameterDescription pd = new ParameterDescription();
        	pd.setName(parameter.getSimpleName().toString());
        	pd.setType(TypeNameNormalizer.normalizeTypeName(parameter.asType().toString()));
        	md.getParameters().add(pd);
        }
        
        md.setReturnType(TypeNameNormalizer.normalizeTypeName(methodElement.getReturnType().toString()));
        
        RequiresPeach rp = methodElement.getAnnotation(RequiresPeach.class);
        if (rp != null) {
        	md.setRequiresPeach(true);
        }

        // A method without a doc comment gives a null tree here; it is described with an empty doc
        // text.
        DocCommentTree docCommentTree = treeUtils.getDocCommentTree(methodElement);
        
        List<DocTree> docContent = new ArrayList<>();
        if (docCommentTree != null)
        	docContent.addAll(docCommentTree.getFullBody());
        md.setDoc(docTreeListToString(docContent));
        
        docContent.clear();
        if (docCommentTree != null)
        	docContent.addAll(docCommentTree.getBlockTags());
        
        for (DocTree docTree : docContent) {
        	if (docTree.getKind() == DocTree.Kind.PARAM) {
        		ParamTree paramDoc = (ParamTree) docTree;
        		String paramName = paramDoc.getName().toString();
        		ParameterDescription pd = null;
        		// A @param naming no actual parameter is ignored.
        		for (ParameterDescription parameter : md.getParameters()) {
    				if (parameter.getName().equals(paramName)) {
    					pd = parameter;
    					break;
    				}
    			}
        		if (pd != null) {
        			pd.setDoc(docTreeListToString(paramDoc.getDescription()));
        		}
        		continue;
            }
            
        	if (docTree.getKind() == DocTree.Kind.RETURN) {
        		ReturnTree returnDoc = (ReturnTree) docTree;
        		md.setReturnDoc(docTreeListToString(returnDoc.getDescription()));
        		continue;
            }
        	
        	// Block tags other than param and return are matched by text, e.g. "@usage.example
        	// foo(1)" gives type "usage.example" and description "foo(1)".
        	Matcher m = ANNOTATION_PATTERN.matcher(docTree.toString());
        	if (m.find()) {
        		String type = m.group(1);
        		String desc = m.group(2);
        		// Group 1 always takes part in a match, so this branch is not reached for matched
        		// text.
        		if (type == null) {
        			System.out.println(docTree.getKind().name());
        			continue;
        		}
        		
        		// Only usage.example is kept; other custom tags are dropped, and a repeated tag
        		// overwrites the earlier one.
        		if (type.equalsIgnoreCase("usage.example")) {
        			md.setUsageExample(desc);
        		}
        	}
        }
        
        docContent.clear();
        
        Deprecated depr = methodElement.getAnnotation(Deprecated.class);
        if (depr != null) {
        	md.setDeprecated(true);
        }
		
		return md;
	}
	
	private String docTreeListToString(List<? extends DocTree> lst) {
		StringBuilder docStringBuilder = new StringBuilder();
        lst.forEach(docStringBuilder::append);
        return docStringBuilder.toString();
	}

}
