package com.quabevel.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;

import com.brimetix.manadsclient.R;
import com.quabevel.models.CashOutMoneyModel;
import com.quabevel.models.CashOutSubmitModel;
import com.quabevel.models.CoreModel;
import com.quabevel.models.LoginAndRegistrationModel;
import com.quabevel.models.NewsFeedModelArrayList;
import com.quabevel.models.PagingModel;
import com.quabevel.models.UserModel;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/** NetworkOperations against the server stand-in on the port _SERVER_URL names. */
@RunWith(RobolectricTestRunner.class)
public class NetworkOperationsTest {

	private final ServerStandIn server = new ServerStandIn();
	private Application app;
	private NetworkOperations network;

	@Before
	public void setUp() throws Exception {
		// 8089 must match the port in _SERVER_URL, or every request fails to connect.
		server.start(8089);
		app = RuntimeEnvironment.getApplication();
		// a device app is always signed; the host's package is not (Utility.getAppSignature)
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
		// Built only after the signature is set, so the requests it makes carry the app's
		// signature.
		network = new NetworkOperations(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The request token comes from the preferences (SPProvider.initializeObject). */
	private void signIn(String token) {
		app.getSharedPreferences(app.getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string._SP_TOKEN), token).commit();
	}

	@Test
	public void registerActivateAndLogIn() {
		LoginAndRegistrationModel model = new LoginAndRegistrationModel();
		model.setCountryCode("994");
		model.setPhoneNumber("501112233");
		model.setUserName("alice");
		model.setPassword(Utility.getMD5EncodedString("secret12"));
		LoginAndRegistrationModel registered = network.register(model);
		assertEquals(1000, registered.getMessageId().intValue());
		// the app compares the MD5 of the code the user types with this
		assertEquals(Utility.getMD5EncodedString(server.lastSmsCode("501112233")), registered.getActivationCode());

		model.setActivationCode(registered.getActivationCode());
		UserModel activated = network.activation(model);
		assertEquals(1000, activated.getMessageId().intValue());
		assertEquals("alice", activated.getUserName());
		// Registering the same, now activated, user again is refused with 1005.
		assertEquals(1005, network.register(model).getMessageId().intValue());

		model.setPassword(Utility.getMD5EncodedString("wrong123"));
		// A wrong password gives 1017 on login.
		assertEquals(1017, network.login(model).getMessageId().intValue());
		model.setPassword(Utility.getMD5EncodedString("secret12"));
		UserModel loggedIn = network.login(model);
		assertEquals(1000, loggedIn.getMessageId().intValue());
		assertNotNull(loggedIn.getToken());
		// Each login issues a new token, different from the one activation returned.
		assertNotEquals(activated.getToken(), loggedIn.getToken());
	}

	@Test
	public void newsFeedPages() {
		signIn(server.addUser("994", "501112233", "alice", Utility.getMD5EncodedString("secret12")));
		for (int i = 10; i < 20; i++) {
			server.addNewsItem("{\"newsfeedId\":" + i + ",\"title\":\"item " + i + "\",\"largeImgName\":\"n.png\"}");
		}
		NewsFeedModelArrayList first = network.getNewsFeed(new CoreModel());
		assertEquals(1000, first.getMessageId().intValue());
		assertEquals(10, first.getNewsFedList().size());
		PagingModel paging = new PagingModel();
		// The page number is the count already received, here 10; the next page returns the 3
		// items after them.
		paging.setPageNumber(first.getNewsFedList().size());
		NewsFeedModelArrayList next = network.getNewsFeedPaging(paging);
		assertEquals(3, next.getNewsFedList().size());

		signIn("stale");
		// After the token is replaced with an unknown one, the same request is refused with 1002.
		assertEquals(1002, network.getNewsFeed(new CoreModel()).getMessageId().intValue());
	}

	@Test
	public void cashOutPastTheBalanceIsRefused() {
		signIn(server.addUser("994", "501112233", "alice", Utility.getMD5EncodedString("secret12")));
		server.setBalance("alice", new BigDecimal("8"), 0);
		CashOutSubmitModel submit = new CashOutSubmitModel();
		submit.setAmount(new BigDecimal("9"));
		submit.setEarnningTypeId(1);
		submit.setCashMethodId(1);
		// 9 against a balance of 8 is refused with 1021, and the balance and the request list stay
		// unchanged.
		assertEquals(1021, network.submitCashOutMoney(submit).getMessageId().intValue());
		CashOutMoneyModel info = network.getCashOutMoney(new CoreModel());
		// compareTo is used because BigDecimal.equals also compares scale, so 8 and 8.00 would
		// differ.
		assertEquals(0, new BigDecimal("8").compareTo(info.getUserBalance().getCurrentMoney()));
		assertEquals(0, info.getCashOutRequests().size());

		submit.setAmount(new BigDecimal("6"));
		CashOutMoneyModel accepted = network.submitCashOutMoney(submit);
		assertEquals(1000, accepted.getMessageId().intValue());
		// 6 is accepted and leaves 8 − 6 = 2.
		assertEquals(0, new BigDecimal("2").compareTo(accepted.getUserBalance().getCurrentMoney()));
	}
}
