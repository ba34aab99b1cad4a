/*
 * Drives the native core through the application's own start-up: loadNativeCore and initNative
 * bring it up, the test creates an account through the core and polls the app's contact list until
 * it appears. It then deletes every account record the app holds and runs initNative again,
 * expecting the core to announce the same account again.
 */
package ru.ralnerel.qiplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.AccountInfo.AccountTypes;
import ru.ralnerel.reborn.util.InitHelper;

/** The kernel stand-in (stubs/qipcore) driven through the app's own chain. */
@RunWith(RobolectricTestRunner.class)
public class QipCoreAccountTest {

	@Test
	public void createdAccountIsAnnouncedAndKeptOverARestart() throws Exception {
		QipRebornApplication app = (QipRebornApplication) RuntimeEnvironment.getApplication();
		app.loadNativeCore();
		InitHelper.initNative();
		// The base account parameters are set before createAccount, on the same core instance
		// getQipCore returns.
		QipRebornApplication.getQipCore().setBaseAccountParams("base@example.org", "secret");
		QipRebornApplication.getQipCore().createAccount(AccountTypes.ICQ, "123456789", "password");

		AccountInfo account = waitForAccount(AccountTypes.ICQ, "123456789");
		assertNotNull("the created account is announced", account);
		assertEquals("123456789", account.getUin());
		assertEquals(AccountTypes.ICQ, account.getType());

		// a restart: the app knows no account yet, and the core starts again over the same root path
		for (AccountInfo known : QipRebornApplication.getContacts().getAccounts())
			QipRebornApplication.getContacts().deleteAccountInfo(known.getNativeHandle());
		InitHelper.initNative();

		assertNotNull("the account is announced again", waitForAccount(AccountTypes.ICQ, "123456789"));
	}

	/**
	 * Polls for up to 10 s, idling the main looper every 50 ms so announcements the core posts
	 * there are handled; returns null on timeout so the caller's assertNotNull reports the
	 * failure.
	 */
	private static AccountInfo waitForAccount(AccountTypes type, String login) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		AccountInfo account;
		while ((account = QipRebornApplication.getContacts().findAccountByTypeAndLogin(type, login)) == null
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return account;
	}
}
