/*
 * Tests that the card listener started by CardEventListenerLauncher connects to an inserted card
 * once, or to every inserted card when automatic.tools.detection is set. TestProvider registers
 * the TimsTest terminal factory type and setUp makes it the default type; TestFactory then lists a
 * single TestTerminal, taken from the static field when the terminals are asked for. Each test
 * flips the terminal's present flag and counts connects and answer-to-reset reads, waiting through
 * waitFor.
 */
package transpo.system.jsmartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Card insertion and removal in a terminal of the test's own, reached through javax.smartcardio's
 * terminal factory setting.
 */
public class CardEventListenerLauncherTest {

	/** The terminal of the current test; each manager watches the one that was current at its start. */
	static volatile TestTerminal terminal;

	@Before
	public void setUp() {
		// The provider is looked up by name so that it is installed only once for all tests in the
		// JVM.
		if (Security.getProvider("TimsTestTerminals") == null) {
			Security.addProvider(new TestProvider());
		}
		System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", "TimsTest");
		terminal = new TestTerminal();
	}

	@After
	public void tearDown() {
		// Clearing the flag leaves the finished test's terminal reporting no card, so a listener
		// still watching it has nothing to connect to.
		terminal.present = false;
		System.clearProperty("javax.smartcardio.TerminalFactory.DefaultType");
		System.clearProperty("automatic.tools.detection");
	}

	@Test
	public void insertedCardIsReadOnceThenTheListenerLetsGo() throws Exception {
		new CardEventListenerLauncher().listen();
		terminal.present = true;
		// the listener logs the answer to reset, then the acquisition reads it to start the session
		waitFor(() -> terminal.atrReads.get() == 2);
		// Two reads but one connect: the listener and the acquisition share the same Card.
		assertEquals(1, terminal.connects.get());

		// The card is taken out and put back, with a second's pause each time; the count stays at
		// 1 because the listener is no longer watching.
		terminal.present = false;
		Thread.sleep(1000);
		terminal.present = true;
		Thread.sleep(1000);
		assertEquals(1, terminal.connects.get());
	}

	@Test
	public void automaticDetectionReadsEveryCard() throws Exception {
		System.setProperty("automatic.tools.detection", "1");
		new CardEventListenerLauncher().listen();
		terminal.present = true;
		waitFor(() -> terminal.connects.get() == 1);
		terminal.present = false;
		Thread.sleep(1000);
		terminal.present = true;
		// With automatic detection on, the second insertion gives a second connect.
		waitFor(() -> terminal.connects.get() == 2);
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Checks every 50 ms and fails with "timed out" after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	public static class TestProvider extends Provider {
		private static final long serialVersionUID = 1L;

		public TestProvider() {
			super("TimsTestTerminals", "1.0", "card terminals of the tests");
			// Maps the TimsTest type to the factory class, which is built through the constructor
			// taking the factory parameters.
			put("TerminalFactory.TimsTest", TestFactory.class.getName());
		}
	}

	public static class TestFactory extends TerminalFactorySpi {
		public TestFactory(Object params) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			// Copied into a local so this list keeps returning the terminal that was current when
			// it was built.
			final TestTerminal watched = terminal;
			return new CardTerminals() {
				@Override
				public List<CardTerminal> list(State state) {
					return Collections.<CardTerminal>singletonList(watched);
				}

				@Override
				public boolean waitForChange(long timeout) {
					// Always reports no change, so callers must use the terminal's own card waits.
					return false;
				}
			};
		}
	}

	static class TestTerminal extends CardTerminal {
		volatile boolean present = false;
		final AtomicInteger connects = new AtomicInteger();
		final AtomicInteger atrReads = new AtomicInteger();

		@Override
		public String getName() {
			return "Test reader";
		}

		@Override
		public Card connect(String protocol) {
			connects.incrementAndGet();
			return new Card() {
				@Override
				public ATR getATR() {
					atrReads.incrementAndGet();
					return new ATR(new byte[] { 0x3B, 0x02, 0x14, 0x50 });
				}

				@Override
				public String getProtocol() {
					return "T=1";
				}

				@Override
				public CardChannel getBasicChannel() {
					// Throws so that any command sent to the card fails the reading.
					throw new IllegalStateException("no commands expected");
				}

				@Override
				public CardChannel openLogicalChannel() throws CardException {
					throw new CardException("no logical channel");
				}

				@Override
				public void beginExclusive() {
				}

				@Override
				public void endExclusive() {
				}

				@Override
				public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
					throw new CardException("no control command");
				}

				@Override
				public void disconnect(boolean reset) {
				}
			};
		}

		@Override
		public boolean isCardPresent() {
			return present;
		}

		@Override
		public boolean waitForCardPresent(long timeout) {
			// Both waits ignore the timeout and return at once with the current flag, so callers
			// have to poll.
			return present;
		}

		@Override
		public boolean waitForCardAbsent(long timeout) {
			return !present;
		}
	}
}
