/*
 * Tests MyUtil under Robolectric. The first test saves a user, reinitialises the application and
 * reloads the user, expecting every field back. It then clears the login while other preferences
 * stay. The second test pins down parsing and rounding.
 */
package org.selrivo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyUtilTest {
    @Test
    @SuppressWarnings("unchecked")
    public void storedUserOutlivesProcessAndLogoutClearsIt() {
        MyGlobal g = (MyGlobal) RuntimeEnvironment.getApplication();
        JSONObject info = new JSONObject();
        info.put("userId", "7");
        info.put("oauthToken", "tok-12345");
        info.put("payPwd", "654321");
        info.put("phone", "13800000007");
        info.put("sex", "0");
        info.put("userCtType", "2");
        info.put("realMoney", "12.50");
        info.put("frozenMoney", "1.00");
        g.user.recycle();
        g.user.setPropertys(info);
        g.user.setUserPass("secret");
        // These values live on the application object, and the reload below expects them back, so
        // saveUserAllInfo must store them too.
        g.loginType = 2;
        g.thirdOpenId = "open-1";
        MyUtil.saveUserAllInfo(g);
        // The amount is changed after the full save and then saved alone, so the later 20.00 shows
        // that saveUserMoneyInfo overwrites the stored amount.
        g.user.setRealMoney("20.00");
        MyUtil.saveUserMoneyInfo(g);
        MyUtil.putBooleanPreferences(g, "Shengyin", true);

        // Calling Initialize and setting user to null imitate a fresh process, so everything
        // asserted next must come back from storage through loadUserInfo.
        g.Initialize();
        g.user = null;
        MyUtil.loadUserInfo(g);
        assertEquals("7", g.user.getUserIdx());
        assertEquals("secret", g.user.getUserPass());
        assertEquals("654321", g.user.getPayPass());
        assertEquals("13800000007", g.user.getUserPhone());
        assertEquals(false, g.user.getUserSex());
        assertEquals("2", g.user.getUserCtType());
        assertEquals("20.00", g.user.getRealMoney());
        assertEquals(2, g.loginType);
        assertEquals("open-1", g.thirdOpenId);
        assertEquals("7", MyUtil.loadMemberIdx(g));
        assertEquals("tok-12345", MyUtil.loadOauthToken(g));

        MyUtil.clearUserAllInfo(g);
        assertEquals("", MyUtil.loadMemberIdx(g));
        assertEquals("", MyUtil.loadOauthToken(g));
        assertEquals("", g.user.getUserIdx());
        assertEquals("", g.user.getUserPass());
        assertEquals(0, g.loginType);
        // Clearing the login leaves the unrelated Shengyin flag set.
        assertTrue(MyUtil.getBooleanPreferences(g, "Shengyin"));
    }

    @Test
    public void numberRules() {
        assertEquals(-10, MyUtil.getIntFromString("-10"));
        assertEquals(0, MyUtil.getIntFromString("12a"));
        assertEquals(0, MyUtil.getIntFromString(null));
        assertEquals("2.00", MyUtil.getString("2", 2));
        assertEquals("10", MyUtil.getString("10.00", 0));
        // The halfway value 1.005 is expected to round up to 1.01.
        assertEquals("1.01", MyUtil.getString("1.005", 2));
        assertEquals("0.00", MyUtil.getString("", 2));
        // A delta of 0 requires exactly 0.3, which plain double multiplication
        // (0.30000000000000004) does not give.
        assertEquals(0.3, MyUtil.mul(0.1, 3), 0);
        assertEquals(3.33, MyUtil.div(10, 3, 2), 0);
        assertEquals(0.67, MyUtil.div(2, 3, 2), 0);
    }
}
