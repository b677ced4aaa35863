package org.teldavio.model.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.teldavio.model.ClassRecord;
import org.teldavio.model.FrameRecord;
import org.teldavio.model.MethodRecord;
import org.teldavio.model.ProfileModel;
import org.teldavio.model.ThreadRecord;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the results of profiling saved in JIP's XML format, with the DOM
 * parser.
 */
public class DomXMLParser {
	private static final Logger LOG = Logger.getLogger(DomXMLParser.class);
	/**
	 * Full class names (with '/') by the short names of the class map
	 */
	private final Map<String, String> myClassMap = new HashMap<String, String>();
	/**
	 * Numbers of the objects allocated by full class names
	 */
	private final Map<String, Integer> myAllocations = new LinkedHashMap<String, Integer>();
	/**
	 * Classes by full names
	 */
	private final Map<String, ClassRecord> myClasses = new HashMap<String, ClassRecord>();
	/**
	 * Methods by full names
	 */
	private final Map<String, MethodRecord> myMethods = new HashMap<String, MethodRecord>();

	private DomXMLParser() {
	}

	/**
	 * Reads a profile file.
	 * 
	 * @param file
	 *            File of the profile, in JIP's XML format
	 * @return The model of the profile; an empty one if the file can't be
	 *         read or isn't a profile
	 */
	public static ProfileModel parseFile(File file) {
		DomXMLParser parser = new DomXMLParser();
		List<ThreadRecord> threads = new ArrayList<ThreadRecord>();
		List<ClassRecord> classes = new ArrayList<ClassRecord>();
		try {
			Element root = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(file).getDocumentElement();
			if (!"profile".equals(root.getTagName()))
				throw new IllegalArgumentException("not a profile");
			for (Element map : children(root, "class-map"))
				for (Element entry : children(map, "entry"))
					parser.myClassMap.put(entry.getAttribute("s"), entry.getAttribute("f"));
			for (Element allocation : children(root, "allocation"))
				for (Element cls : children(allocation, "class"))
					parser.myAllocations.put(parser.getFullName(cls.getAttribute("cn")),
							Integer.parseInt(cls.getAttribute("c")));
			for (Element thread : children(root, "thread")) {
				ThreadRecord record = new ThreadRecord(thread.getAttribute("id"));
				for (Element interaction : children(thread, "interaction"))
					for (Element frame : children(interaction, "frame"))
						record.addFrame(parser.readFrame(frame));
				threads.add(record);
			}
			for (String name : parser.myAllocations.keySet())
				classes.add(parser.getClassRecord(name));
		} catch (Exception e) {
			LOG.error("Unable to read the profile " + file + ": " + e);
			return new ProfileModel(new ArrayList<ThreadRecord>(), new ArrayList<ClassRecord>());
		}
		return new ProfileModel(threads, classes);
	}

	/**
	 * Reads a frame and the frames called from it.
	 * 
	 * @param frame
	 *            The 'frame' element
	 * @return The frame read
	 */
	private FrameRecord readFrame(Element frame) {
		ClassRecord declaringClass = getClassRecord(getFullName(frame.getAttribute("cn")));
		String methodName = frame.getAttribute("mn");
		String name = declaringClass.getName() + ":" + methodName;
		MethodRecord method = myMethods.get(name);
		if (method == null) {
			myMethods.put(name, method = new MethodRecord(name, declaringClass));
			if ("<init>".equals(methodName))
				declaringClass.addConstructor(method);
			else
				declaringClass.addMethod(method);
		}
		FrameRecord record = new FrameRecord(method, Integer.parseInt(frame.getAttribute("c")),
				Long.parseLong(frame.getAttribute("t")));
		method.addFrame(record);
		for (Element called : children(frame, "frame"))
			record.addFrame(readFrame(called));
		return record;
	}

	/**
	 * @param className
	 *            Class name as it stands in a 'cn' attribute
	 * @return The full dotted class name
	 */
	private String getFullName(String className) {
		String name = myClassMap.containsKey(className) ? myClassMap.get(className) : className;
		return name.replace('/', '.');
	}

	/**
	 * Gives the class of the name, which is created when it is met first.
	 * 
	 * @param name
	 *            Full dotted class name
	 * @return The class
	 */
	private ClassRecord getClassRecord(String name) {
		ClassRecord record = myClasses.get(name);
		if (record == null) {
			Integer allocations = myAllocations.get(name);
			record = new ClassRecord(name, name.substring(name.lastIndexOf('.') + 1),
					allocations == null ? 0 : allocations);
			myClasses.put(name, record);
		}
		return record;
	}

	/**
	 * @return The child elements of <code>parent</code> with the tag
	 *         <code>name</code>, in document order
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && name.equals(node.getNodeName()))
				result.add((Element) node);
		return result;
	}
}
