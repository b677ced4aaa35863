/*
 * Stand-in for the JIP profiler agent (profile/profile.jar), which no registry
 * serves. It is not JIP: it samples the stacks of the application's threads
 * rather than instrumenting their bytecode, and counts the allocations that
 * the JDK's flight recorder samples. It talks to the Visual-JIP window as the
 * agent does: it listens on the loopback address, writes the results to
 * output/profile.profile.xml in JIP's XML format and sends "finish"; "stop"
 * from the window ends the profiling early.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.instrument.Instrumentation;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import jdk.jfr.Recording;
import jdk.jfr.RecordingState;
import jdk.jfr.consumer.RecordedClass;
import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordingFile;

/**
 * Java agent that profiles the application it starts with and hands the
 * results to the Visual-JIP window.
 */
public class ProfilerAgent {
	/**
	 * Sampling period, ms
	 */
	private static final int PERIOD = 5;
	/**
	 * How long the results wait for the window's connection, ms
	 */
	private static final int WAIT = 5000;
	/**
	 * File of the results
	 */
	private static final String OUTPUT = "output/profile.profile.xml";
	/**
	 * Packages left out of the profile
	 */
	private static final List<String> myExcluded = new ArrayList<String>();
	/**
	 * Threads of the agent itself, which are not sampled
	 */
	private static final Set<Thread> myOwnThreads = new HashSet<Thread>();
	/**
	 * Roots of the call trees by thread id; their children are the top frames
	 */
	private static final Map<Long, Node> myThreads = new TreeMap<Long, Node>();
	/**
	 * Frames of the last sample of each thread, top frame first
	 */
	private static final Map<Long, List<Node>> myLastPaths = new HashMap<Long, List<Node>>();
	private static ServerSocket myServer;
	/**
	 * Connection of the window, once it has come
	 */
	private static Socket myClient;
	/**
	 * Flight recording of the allocations, when they are tracked
	 */
	private static Recording myRecording;
	/**
	 * Temporary file of the flight recording
	 */
	private static Path myRecordingFile;
	/**
	 * Hook that ends the profiling when the application ends
	 */
	private static Thread myHook;
	private static boolean myFinished;

	/**
	 * A frame of a call tree: the calls of a method from one place.
	 */
	private static class Node {
		private final String myClassName;
		private final String myMethodName;
		private int myCount;
		private long myTime;
		private final Map<String, Node> myChildren = new LinkedHashMap<String, Node>();

		Node(String className, String methodName) {
			myClassName = className;
			myMethodName = methodName;
		}

		/**
		 * Writes the frame and the frames called from it.
		 */
		void write(PrintWriter out) {
			out.println("<frame cn=\"" + escape(myClassName.replace('.', '/')) + "\" mn=\""
					+ escape(myMethodName) + "\" c=\"" + myCount + "\" t=\"" + myTime + "\">");
			for (Node child : myChildren.values())
				child.write(out);
			out.println("</frame>");
		}
	}

	/**
	 * Reads the settings named by the system property 'profile.properties',
	 * opens the port for the window and starts profiling.
	 */
	public static void premain(String args, Instrumentation inst) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("profile.properties"))) {
			props.load(in);
		}
		for (String pkg : props.getProperty("exclude", "").split(","))
			if (pkg.trim().length() > 0)
				myExcluded.add(pkg.trim() + ".");
		myServer = new ServerSocket(Integer.parseInt(props.getProperty("port", "15599").trim()), 1,
				InetAddress.getLoopbackAddress());
		if ("on".equals(props.getProperty("track.object.alloc"))) {
			myRecording = new Recording();
			myRecording.enable("jdk.ObjectAllocationSample").with("throttle", "1000/s");
			myRecording.setDestination(myRecordingFile = Files.createTempFile("profile", ".jfr"));
			myRecording.start();
		}
		myHook = new Thread(ProfilerAgent::finish);
		myOwnThreads.add(myHook);
		Runtime.getRuntime().addShutdownHook(myHook);
		start(ProfilerAgent::listen);
		start(ProfilerAgent::sample);
	}

	private static void start(Runnable task) {
		Thread thread = new Thread(task, "profiler");
		thread.setDaemon(true);
		myOwnThreads.add(thread);
		thread.start();
	}

	/**
	 * Takes the window's connection and waits for its "stop".
	 */
	private static void listen() {
		try {
			Socket client = myServer.accept();
			synchronized (ProfilerAgent.class) {
				myClient = client;
				ProfilerAgent.class.notifyAll();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			for (String line = in.readLine(); line != null; line = in.readLine())
				if ("stop".equals(line))
					finish();
		} catch (IOException e) {
			// the connection is closed
		}
	}

	/**
	 * Samples the stacks of the application's threads until the profiling
	 * ends.
	 */
	private static void sample() {
		long last = System.nanoTime();
		while (true) {
			try {
				Thread.sleep(PERIOD);
			} catch (InterruptedException e) {
				return;
			}
			Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
			long now = System.nanoTime();
			synchronized (ProfilerAgent.class) {
				if (myFinished)
					return;
				for (Map.Entry<Thread, StackTraceElement[]> stack : stacks.entrySet())
					if (!myOwnThreads.contains(stack.getKey()))
						record(stack.getKey().getId(), stack.getValue(), now - last);
			}
			last = now;
		}
	}

	/**
	 * Adds a sample of a thread's stack to its call tree: each frame of the
	 * application gets the time, and a call that was not in the thread's last
	 * sample counts as begun.
	 */
	private static void record(long threadId, StackTraceElement[] stack, long time) {
		Node node = myThreads.computeIfAbsent(threadId, id -> new Node(null, null));
		List<Node> last = myLastPaths.getOrDefault(threadId, new ArrayList<Node>());
		List<Node> path = new ArrayList<Node>();
		boolean begun = false;
		for (int i = stack.length - 1; i >= 0; i--) {
			StackTraceElement frame = stack[i];
			if (!isProfiled(frame.getClassLoaderName(), frame.getClassName()))
				continue;
			node = node.myChildren.computeIfAbsent(frame.getClassName() + ":" + frame.getMethodName(),
					key -> new Node(frame.getClassName(), frame.getMethodName()));
			begun = begun || path.size() >= last.size() || last.get(path.size()) != node;
			if (begun)
				node.myCount++;
			node.myTime += time;
			path.add(node);
		}
		myLastPaths.put(threadId, path);
	}

	/**
	 * @return Whether a class is profiled: one that the application class
	 *         loader loaded, not of the agent, not in an excluded package
	 */
	private static boolean isProfiled(String loaderName, String className) {
		if (!"app".equals(loaderName) || className.startsWith(ProfilerAgent.class.getName()))
			return false;
		for (String pkg : myExcluded)
			if (className.startsWith(pkg))
				return false;
		return true;
	}

	/**
	 * Ends the profiling once: writes the results and tells the window, when
	 * its connection comes.
	 */
	private static synchronized void finish() {
		if (myFinished)
			return;
		myFinished = true;
		try {
			write(countAllocations());
			if (myClient == null)
				ProfilerAgent.class.wait(WAIT);
			if (myClient != null) {
				OutputStream out = myClient.getOutputStream();
				out.write("finish\n".getBytes());
				out.flush();
				myClient.close();
			}
			myServer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the flight recording and counts the sampled allocations by
	 * profiled class. When the JVM shuts down, the flight recorder's own hook
	 * stops the recording and writes it: that hook is waited for.
	 * 
	 * @return Numbers of the sampled allocations by class, none where they
	 *         can't be read
	 */
	private static Map<String, Integer> countAllocations() {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		if (myRecording == null)
			return counts;
		try {
			if (Thread.currentThread() != myHook)
				myRecording.stop();
			while (myRecording.getState() == RecordingState.RUNNING)
				Thread.sleep(10);
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if ("JFR Shutdown Hook".equals(thread.getName()))
					thread.join();
			for (RecordedEvent event : RecordingFile.readAllEvents(myRecordingFile)) {
				RecordedClass type = event.getClass("objectClass");
				if (type != null && type.getClassLoader() != null
						&& isProfiled(type.getClassLoader().getName(), type.getName()))
					counts.merge(type.getName(), 1, Integer::sum);
			}
			Files.delete(myRecordingFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counts;
	}

	/**
	 * Writes the results in JIP's XML format.
	 */
	private static void write(Map<String, Integer> allocations) throws IOException {
		new File(OUTPUT).getParentFile().mkdirs();
		PrintWriter out = new PrintWriter(OUTPUT, "UTF-8");
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<profile file=\"" + OUTPUT + "\" date=\""
				+ new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "\">");
		for (Map.Entry<Long, Node> thread : myThreads.entrySet()) {
			if (thread.getValue().myChildren.isEmpty())
				continue;
			out.println("<thread id=\"" + thread.getKey() + "\">");
			out.println("<interaction id=\"1\">");
			for (Node frame : thread.getValue().myChildren.values())
				frame.write(out);
			out.println("</interaction>");
			out.println("</thread>");
		}
		out.println("<allocation>");
		for (Map.Entry<String, Integer> count : allocations.entrySet())
			out.println("<class cn=\"" + escape(count.getKey().replace('.', '/')) + "\" c=\""
					+ count.getValue() + "\"/>");
		out.println("</allocation>");
		out.println("</profile>");
		out.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
