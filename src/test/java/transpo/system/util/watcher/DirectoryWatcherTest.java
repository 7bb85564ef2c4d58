package transpo.system.util.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The polling watcher of a company folder tells its listener of tachograph files dropped in and
 * taken out.
 */
public class DirectoryWatcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Synchronized because the listener runs on the watcher's thread while the test thread reads
	 * the list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final IResourceListener recorder = new IResourceListener() {
		public void onStart(Object resource) { events.add("start " + ((File) resource).getName()); }
		public void onStop(Object resource) { events.add("stop " + ((File) resource).getName()); }
		public void onAdd(Object resource) { events.add("add " + ((File) resource).getName()); }
		public void onChange(Object resource) { events.add("change " + resource); }
		public void onDelete(Object resource) { events.add("delete " + new File((String) resource).getName()); }
	};

	/**
	 * Polls for up to 100 × 100 ms, that is 10 s.
	 */
	private void waitFor(String event) throws InterruptedException {
		for (int i = 0; i < 100 && !events.contains(event); i++)
			Thread.sleep(100);
		assertTrue(event + " not seen in " + events, events.contains(event));
	}

	@Test
	public void fileAddedThenRemovedIsReportedOnce() throws Exception {
		File dir = folder.getRoot();
		// false means files already in the folder are not checked at start.
		DirectoryWatcher watcher = new DirectoryWatcher(null, dir.getAbsolutePath(), 1, false);
		watcher.addListener(recorder);
		watcher.start();
		try {
			// The start event is already there when start returns, since this check does not wait.
			assertEquals("start " + dir.getName(), events.get(0));
			FileOutputStream out = new FileOutputStream(new File(dir, "C_20240101.DDD"));
			out.write(new byte[] { 1, 2, 3 });
			out.close();
			// Not a tachograph file, so it must never be reported.
			new File(dir, "notes.txt").createNewFile();

			waitFor("add C_20240101.DDD");
			assertTrue(new File(dir, "C_20240101.DDD").delete());
			waitFor("delete C_20240101.DDD");
		} finally {
			watcher.stop();
		}
		assertEquals("stop " + dir.getName(), events.get(events.size() - 1));
		// Reported once each, and the file that is no tachograph file never.
		assertEquals(4, events.size());
	}

	/**
	 * One check at a time (doInterval, without the timer): a file still being written waits until
	 * its size holds between two checks; a file there before the start is left alone, unless the
	 * watcher checks all at start.
	 */
	@Test
	public void fileIsReportedOnceItsSizeHoldsAndOlderFilesOnlyWhenAllAreChecked() throws Exception {
		File dir = folder.getRoot();
		File old = new File(dir, "OLD.V1B");
		Files.write(old.toPath(), new byte[] { 1 });
		// The interval is long enough that the timer never fires during the test, so only
		// doInterval drives the checks. Starting and stopping leaves OLD.V1B counted as already
		// there, and clearing drops the start and stop events.
		DirectoryWatcher watcher = new DirectoryWatcher(null, dir.getAbsolutePath(), 3600, false);
		watcher.addListener(recorder);
		watcher.start();
		watcher.stop();
		events.clear();

		File card = new File(dir, "CARD.C1B");
		// just made, still empty
		Files.write(card.toPath(), new byte[0]);
		watcher.doInterval();
		Files.write(card.toPath(), new byte[] { 1, 2, 3 });
		watcher.doInterval();
		Files.write(card.toPath(), new byte[] { 4, 5, 6 }, StandardOpenOption.APPEND);
		watcher.doInterval();
		// The sizes seen so far are 0, 3 and 6, different at each check, so nothing is reported
		// yet.
		assertEquals(Collections.emptyList(), events);
		watcher.doInterval();
		watcher.doInterval();
		// The size holds at 6 over the fourth and fifth checks, and the file is reported once.
		assertEquals(Arrays.asList("add CARD.C1B"), events);

		events.clear();
		// Never started. With true, its first check records every file and its second reports
		// both, in the order asserted.
		DirectoryWatcher all = new DirectoryWatcher(null, dir.getAbsolutePath(), 3600, true);
		all.addListener(recorder);
		all.doInterval();
		all.doInterval();
		assertEquals(Arrays.asList("add CARD.C1B", "add OLD.V1B"), events);
	}
}
