/*
 * Checks three rules of SJcSingletonManagerUty. setSingleton keeps the first object registered for
 * a class and returns it for later ones. renewInstance destroys the old instance and registers a
 * new one. getInstance builds an object of a plain class, yet getSingleton gives null for that
 * class.
 */
package lanvivan.sn2.com.utility;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvivan.sn2.com.inf.SJcSingletonInterface;

public class SJcSingletonManagerUtyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	public static class Kept implements SJcSingletonInterface {
		public boolean destroy() {
			return true;
		}
	}

	public static class Renewed implements SJcSingletonInterface {
		/**
		 * Counts destroy calls, so the renew test can see that the old instance was destroyed
		 * exactly once.
		 */
		int destroyed = 0;

		public boolean destroy() {
			destroyed++;
			return true;
		}
	}

	@BeforeClass
	public static void logToTmp() {
		// Log lines written during these tests go under the temporary folder, not the working
		// folder.
		System.setProperty("SN_DataPath", tmp.getRoot().getPath());
	}

	@Test
	public void setSingletonKeepsTheFirst() {
		Kept first = new Kept();
		assertSame(first, SJcSingletonManagerUty.setSingleton(first));
		assertSame(first, SJcSingletonManagerUty.setSingleton(new Kept()));
		assertSame(first, SJcSingletonManagerUty.getSingleton(Kept.class));
	}

	@Test
	public void renewInstanceDestroysTheOld() {
		// getInstance creates and registers the first instance, which renewInstance then replaces.
		Renewed old = (Renewed)SJcSingletonManagerUty.getInstance(Renewed.class);
		Object renewed = SJcSingletonManagerUty.renewInstance(Renewed.class);
		assertEquals(1, old.destroyed);
		assertNotSame(old, renewed);
		assertSame(renewed, SJcSingletonManagerUty.getInstance(Renewed.class));
	}

	@Test
	public void getSingletonOfAPlainObjectGivesNull() {
		assertNotNull(SJcSingletonManagerUty.getInstance(StringBuilder.class));
		assertNull(SJcSingletonManagerUty.getSingleton(StringBuilder.class));
	}
}
