package org.teldavio.tests;

import java.io.File;
import java.io.FileWriter;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.teldavio.log.LogConfigurator;
import org.teldavio.model.ClassRecord;
import org.teldavio.model.FrameRecord;
import org.teldavio.model.MethodRecord;
import org.teldavio.model.ProfileModel;
import org.teldavio.model.ThreadRecord;
import org.teldavio.model.xml.DomXMLParser;

/**
 * Opening a saved profile: JIP's XML read into the model.
 */
public class TestDomXMLParser {

	@BeforeClass
	public static void setUpBeforeClass() {
		LogConfigurator.configure(LogConfigurator.LoggerConfiguration.JUNIT);
	}

	@Test
	public void testParseFile() throws Exception {
		// The test.profile resource is read from the test classpath.
		ProfileModel model = DomXMLParser.parseFile(new File(getClass().getResource("/test.profile").toURI()));

		// The call stack tree: the top frames of all the interactions of a thread
		Assert.assertEquals(2, model.getThreads().size());
		ThreadRecord first = model.getThreads().get(0);
		Assert.assertEquals("1", first.getID());
		Assert.assertEquals("5", model.getThreads().get(1).getID());
		Assert.assertEquals(2, first.getFrames().size());
		FrameRecord main = first.getFrames().get(0);
		Assert.assertEquals("Main:main", main.getMethod().getName());
		Assert.assertEquals(1, main.getCallCount());
		Assert.assertEquals(900L, main.getTime());
		Assert.assertEquals("org.shop.Cart:<init>", main.getCalledFrames().get(0).getMethod().getName());
		Assert.assertEquals("org.shop.Worker:run", first.getFrames().get(1).getMethod().getName());
		Assert.assertFalse(first.getFrames().get(1).getCalledFrames().get(0).hasChildren());

		// One method for all the frames of its calls, in both threads
		MethodRecord rate = main.getCalledFrames().get(1).getMethod();
		Assert.assertEquals("rate", rate.getShortName());
		// The same MethodRecord instance is shared by frames of both threads.
		Assert.assertSame(rate, model.getThreads().get(1).getFrames().get(0).getMethod());
		Assert.assertEquals(3, rate.getFrames().size());
		// This is the total over the three frames of rate, across both threads.
		Assert.assertEquals(550L, rate.getTotalTime());

		// Classes of the allocation section only, in its order
		String[] names = { "java.lang.String", "org.shop.Cart" };
		String[] packages = { "java.lang", "org.shop" };
		int[] allocations = { 7, 2 };
		Assert.assertEquals(names.length, model.getClasses().size());
		for (int i = 0; i < names.length; i++) {
			ClassRecord record = model.getClasses().get(i);
			Assert.assertEquals(names[i], record.getName());
			Assert.assertEquals(packages[i], record.getPackage());
			Assert.assertEquals(allocations[i], record.getAllocationCount());
		}
		ClassRecord cart = model.getClasses().get(1);
		Assert.assertEquals("Cart", cart.getShortName());
		// The allocation record and the frames' declaring class are one object, so its constructor
		// is found on it.
		Assert.assertSame(cart, main.getCalledFrames().get(0).getMethod().getDeclaringClass());
		Assert.assertEquals(1, cart.getConstructors().size());
		// Cart:<init> counts as a constructor, not as a method.
		Assert.assertEquals(0, cart.getMethods().size());

		// Classes met in the frames only stay as the declaring classes
		ClassRecord tax = rate.getDeclaringClass();
		Assert.assertEquals("org.shop.util", tax.getPackage());
		// A class known only from frames has no allocations.
		Assert.assertEquals(0, tax.getAllocationCount());
		Assert.assertEquals(rate, tax.getMethods().get(0));
		// A class without a package, like Main, gets an empty package name.
		Assert.assertEquals("", main.getMethod().getDeclaringClass().getPackage());
	}

	@Test
	public void testUnreadableFile() throws Exception {
		// A missing file gives an empty model rather than an exception.
		ProfileModel missing = DomXMLParser.parseFile(new File("missing.profile"));
		Assert.assertEquals(0, missing.getThreads().size());
		Assert.assertEquals(0, missing.getClasses().size());

		File html = File.createTempFile("page", ".profile");
		html.deleteOnExit();
		FileWriter out = new FileWriter(html);
		// Well-formed XML that is not a profile also gives an empty model, even with a thread
		// element inside.
		out.write("<html><thread id=\"1\"/></html>");
		out.close();
		ProfileModel notProfile = DomXMLParser.parseFile(html);
		Assert.assertEquals(0, notProfile.getThreads().size());
		Assert.assertEquals(0, notProfile.getClasses().size());
	}
}
