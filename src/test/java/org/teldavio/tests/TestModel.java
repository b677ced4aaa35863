/*
 * Checks the profiling record types: a new ClassRecord's names, allocation count and empty
 * constructor and method lists; that constructors, methods and frames added to ClassRecord,
 * MethodRecord and FrameRecord come back in insertion order; the call count and time a FrameRecord
 * is built with; and a ThreadRecord's ID and empty frame list.
 */
package org.teldavio.tests;

import org.junit.Assert;
import org.junit.Test;
import org.teldavio.model.ClassRecord;
import org.teldavio.model.FrameRecord;
import org.teldavio.model.MethodRecord;
import org.teldavio.model.ThreadRecord;

public class TestModel {

	@Test
	public void testClassRecord() {
		// A third argument of 0 is read back by getAllocationCount.
		ClassRecord record = new ClassRecord("long", "short", 0);
		Assert.assertEquals("long", record.getName());
		Assert.assertEquals("short", record.getShortName());
		Assert.assertEquals(0, record.getAllocationCount());
		Assert.assertEquals(0, record.getConstructors().size());
		Assert.assertEquals(0, record.getMethods().size());
	}

	@Test
	public void testMethodRegistering() {
		ClassRecord record = new ClassRecord("long", "short", 0);
		MethodRecord constructor;
		// The constructor and method get their own ClassRecord, not record, so the test doesn't
		// depend on the declaring class matching the record that holds them.
		record.addConstructor(constructor = new MethodRecord("init", new ClassRecord("long", "short", 0)));
		MethodRecord method;
		record.addMethod(method = new MethodRecord("doIt", new ClassRecord("long", "short", 0)));
		Assert.assertEquals(constructor, record.getConstructors().get(0));
		Assert.assertEquals(1, record.getConstructors().size());
		Assert.assertEquals(method, record.getMethods().get(0));
		Assert.assertEquals(1, record.getMethods().size());
	}

	@Test
	public void testFrameRecord() {
		// The second and third arguments come back as the call count and time.
		FrameRecord record = new FrameRecord(new MethodRecord("myMethod", new ClassRecord("long", "short", 777)), 777, 777L);
		Assert.assertEquals(777, record.getCallCount());
		Assert.assertEquals(777L, record.getTime());
		Assert.assertEquals(0, record.getCalledFrames().size());
		if (record.getMethod() == null)
			Assert.fail("Method has unreachable from accessor method");
	}

	@Test
	public void testMethodAdding() {
		FrameRecord record = new FrameRecord(new MethodRecord("myMethod", new ClassRecord("long", "short", 777)), 777, 777L);
		FrameRecord peek;
		// The assignment inside the call keeps the first added frame, which must come back at
		// index 0.
		record.addFrame(peek = new FrameRecord(new MethodRecord("myMethod", new ClassRecord("long", "short", 1)), 1, 1L));
		record.addFrame(new FrameRecord(new MethodRecord("myMethod", new ClassRecord("long", "short", 2)), 2, 2L));
		Assert.assertEquals(2, record.getCalledFrames().size());
		Assert.assertEquals(peek, record.getCalledFrames().get(0));
	}

	@Test
	public void testMethodRecord() {
		ClassRecord cr;
		MethodRecord method = new MethodRecord("name", cr = new ClassRecord("long", "short", 0));
		Assert.assertEquals("name", method.getName());
		Assert.assertEquals(cr, method.getDeclaringClass());
	}

	@Test
	public void testFrameRegistering() {
		FrameRecord record = new FrameRecord(new MethodRecord("myMethod", new ClassRecord("long", "short", 777)), 777, 777L);
		MethodRecord method = new MethodRecord("name", new ClassRecord("long", "short", 0));
		method.addFrame(record);
		method.addFrame(new FrameRecord(new MethodRecord("myMethod", new ClassRecord("long", "short", 0)), 0, 0L));
		// The frame added first is the one at index 0, and both frames are kept.
		Assert.assertEquals(record, method.getFrames().get(0));
		Assert.assertEquals(2, method.getFrames().size());
	}

	@Test
	public void testThreadRecord() {
		ThreadRecord record = new ThreadRecord("10");
		Assert.assertEquals("10", record.getID());
		Assert.assertEquals(0, record.getFrames().size());
	}

	@Test
	public void testThreadAdding() {
		ThreadRecord record = new ThreadRecord("10");
		// No assertion: the test passes as long as adding a frame doesn't throw.
		record.addFrame(new FrameRecord(new MethodRecord("myMethod", new ClassRecord("long", "short", 10)), 0, 0L));
	}
}
