/*
 * Exercises the club features from the screens where a user starts them: the club list with
 * search, paging and pull-to-refresh; join requests and their audit; creating, editing and
 * deleting clubs with their game and rule forms; the detail, QR, member and member-page screens;
 * and the notices a member gets when another user changes his role. setUp clears two static
 * holders by reflection, starts Server and rebuilds the Db tables, so every test starts with club
 * 1 owned by agent 2 and users 5 and 6 known. The static helpers at the end build and read Db rows
 * (club, seat, status) and drive dialogs, popups, long presses, swipe refresh and multi-screen
 * forms (answer, pick, hold, pull, create, game, fill).
 */
package com.star.weiyoushejiao;

import static com.star.weiyoushejiao.AppSession.click;
import static com.star.weiyoushejiao.AppSession.handBack;
import static com.star.weiyoushejiao.AppSession.line;
import static com.star.weiyoushejiao.AppSession.login;
import static com.star.weiyoushejiao.AppSession.member;
import static com.star.weiyoushejiao.AppSession.open;
import static com.star.weiyoushejiao.AppSession.pageLoading;
import static com.star.weiyoushejiao.AppSession.post;
import static com.star.weiyoushejiao.AppSession.row;
import static com.star.weiyoushejiao.AppSession.started;
import static com.star.weiyoushejiao.AppSession.tap;
import static com.star.weiyoushejiao.AppSession.text;
import static com.star.weiyoushejiao.AppSession.type;
import static com.star.weiyoushejiao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.ui.ChatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.items.GroupItem;

import standin.Db;
import standin.ImApi;
import standin.Server;

/**
 * The group jobs, each from the screen where the user starts it, against the server stand-in: club 1
 * "一群" (chat 10000001) of the agent 2; the player 4, the finance 5 and the player 6 join as a test needs.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    @Before
    public void setUp() throws Exception {
        // Each test is a new start of the app: no screen of an earlier one hears its broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Nulling the static mInstance makes the next getInstance build a new manager, which drops
        // every receiver registered by an earlier test's activities.
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field unheard = DemoHelper.class.getDeclaredField("unheard"); // nor hears its notices again
        unheard.setAccessible(true);
        ((List<?>) unheard.get(DemoHelper.getInstance())).clear();
        Server.start();
        Db.reset();
        // Users 5 and 6 are only in the users table here; a test makes them members through
        // member() when it needs them.
        Db.table("users").add(row("{\"userIdx\":\"5\",\"userName\":\"财务小王\",\"userCtType\":\"1\"}"));
        Db.table("users").add(row("{\"userIdx\":\"6\",\"userName\":\"玩家二号\",\"userCtType\":\"1\"}"));
        club(1, "一群");
        // Agent 2 holds seat status "2" in club 1, the value the audit tests show for an approved
        // member.
        member(1, "2", "2", "");
    }

    @Test
    public void groupListSearchesRefreshesPagesAndShowsUnread() throws Exception {
        for (int i = 2; i <= 25; i++) {
            // Clubs 2 to 25 make 25 in all; the list then holds 22 rows, two fixed rows plus the
            // first 20 clubs, and club 1 sits at row 2.
            club(i, "群" + i);
        }
        member(1, "4", "2", "");
        login("4", "0");
        // Pushed before the main screen opens, so club 1's row must show an unread count of 1 as
        // soon as it loads.
        ImApi.push("2", "10000001", true, "大家好", null);
        mainActivity main = open(mainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.lvList);
        waitFor(() -> list.getCount() == 22 && "1".equals(text(line(list, 2), R.id.unreadmsg)));
        View first = line(list, 2);
        assertEquals("一群|10000001", text(first, R.id.tvItemTitle) + "|" + text(first, R.id.tvItemContent));
        // Selecting the last row loads page 2, adding the remaining 5 clubs: 22 becomes 27.
        list.setSelection(21);
        waitFor(() -> list.getCount() == 27);
        list.setSelection(0);
        // The refresh reloads from page 1, so the list falls back to 22 rows.
        pull(main);
        waitFor(() -> list.getCount() == 22);
        type(main, R.id.etSearch, "群");
        type(main, R.id.etSearch, "群2"); // typed while the search for 群 runs
        // Only the 群2 results may remain, 群2 and 群20 to 群25, seven rows with no fixed rows during
        // a search; results of the earlier 群 search must not overwrite them.
        waitFor(() -> list.getCount() == 7 && text(line(list, 0), R.id.tvItemTitle).equals("群2"));
        type(main, R.id.etSearch, "无此群");
        // No match leaves the list empty.
        waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void joinAsksWaitsRetriesAndEntersWithRoles() throws Exception {
        club(2, "拒绝群");
        // Player 4 holds status "3" in club 2, the value a refused request shows in the audit test
        // below.
        member(2, "4", "3", "2024-01-01 00:00:00");
        club(3, "管理群");
        // Player 4 is an approved admin of club 3 and user 5 its finance, so entering club 3
        // stores both roles.
        member(3, "4", "2", "").put("isAdmin", "1");
        member(3, "5", "2", "").put("isFinance", "1");
        login("4", "0");
        mainActivity main = open(mainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.lvList);
        // Two fixed rows plus clubs 1, 2 and 3 at rows 2, 3 and 4.
        waitFor(() -> list.getCount() == 5);
        tap(list, 2);
        answer("是否加入群？", true);
        waitFor(() -> "等待官方审核".equals(ShadowToast.getTextOfLatestToast()));
        // Asking to join writes status "1", pending, for player 4 in club 1.
        assertEquals("1", status(1, "4"));
        tap(list, 2);
        // A second tap on a club with a pending request gives a different dialog and sends
        // nothing.
        answer("您已申请加入该群", true);
        tap(list, 3);
        answer("拒绝了您的加入该群请求，再申请吗？", true);
        waitFor(() -> "你曾被拒绝！请联系客服".equals(ShadowToast.getTextOfLatestToast()));
        // Asking again after a refusal still sets the seat back to pending, "1", although the
        // toast reports the earlier refusal.
        assertEquals("1", status(2, "4"));
        tap(list, 4);
        ChatActivity chat = started(main);
        assertEquals("管理群|2", text(chat, R.id.tvTitle) + "|" + chat.getIntent().getIntExtra("chatType", 0));
        // Entering club 3 stores the viewer's roles (admin 1, finance 0), the name of the club's
        // finance member and the club index 3 in the preferences.
        assertEquals("1 0 财务小王 3", pref("isAdmin") + " " + pref("isFinance") + " " + pref("financeName") + " "
                + pref("selGroupIdx"));
    }

    @Test
    public void auditorSeesBadgeApprovesAndRefuses() throws Exception {
        // User 6 already waits as pending, so the auditor will see two requests once player 4 asks
        // as well.
        member(1, "6", "1", "2024-01-01 00:00:00");
        login("4", "0");
        mainActivity asked = open(mainActivity.class, new Intent());
        ListView mine = asked.findViewById(R.id.lvList);
        waitFor(() -> mine.getCount() == 3);
        tap(mine, 2);
        answer("是否加入群？", true);
        waitFor(() -> "1".equals(status(1, "4")));

        login("2", "0");
        mainActivity main = open(mainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.lvList);
        // The agent's audit row carries a badge of 1.
        waitFor(() -> list.getCount() == 4 && "1".equals(text(line(list, 2), R.id.unreadmsg)));
        tap(list, 2);
        auditGroupActivity audit = started(main);
        ListView groups = audit.findViewById(R.id.lvList);
        waitFor(() -> groups.getCount() == 1);
        // Club 1 is the one group with requests, its row counting 1.
        assertEquals("一群 1", text(line(groups, 0), R.id.tvItemTitle) + " " + text(line(groups, 0), R.id.unreadmsg));
        tap(groups, 0);
        xinqunListActivity requests = started(audit);
        ListView rows = requests.findViewById(R.id.lvList);
        // Two request rows: player 4 first, then user 6.
        waitFor(() -> rows.getCount() == 2);
        line(rows, 0).findViewById(R.id.tvBtn).performClick();
        answer("您同意把玩家一号加入该群吗？", true);
        waitFor(() -> text(line(rows, 0), R.id.tvBtn).equals("已同意"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // getView binds row 0's data, already approved, into row 1's view; a click on that reused
        // button must raise no new dialog, so the latest dialog stays the earlier confirm.
        rows.getAdapter().getView(0, line(rows, 1), rows).findViewById(R.id.tvBtn).performClick(); // a pending row's view reused
        assertSame(confirm, ShadowDialog.getLatestDialog());
        line(rows, 1).findViewById(R.id.llBtnRefuse).performClick();
        answer("您拒绝把玩家二号加入该群吗？", true);
        waitFor(() -> text(line(rows, 1), R.id.tvBtn).equals("已拒绝"));
        // Approval sets "2" and refusal "3".
        assertEquals("2 3", status(1, "4") + " " + status(1, "6"));

        login("4", "0");
        mainActivity again = open(mainActivity.class, new Intent());
        ListView now = again.findViewById(R.id.lvList);
        // After the approval, player 4's own list shows club 1 with shStatus 2.
        waitFor(() -> now.getCount() == 3 && ((GroupItem) now.getItemAtPosition(2)).shStatus == 2);
    }

    @Test
    public void auditListsAskAgainForAPageThatFailed() throws Exception {
        for (int i = 2; i <= 22; i++) {
            club(i, "群" + i);
            // Clubs 2 to 22 each get user 6 as pending; with club 1's pending members that makes
            // 22 groups in the audit list.
            member(i, "6", "1", "2024-01-01 00:00:00");
        }
        for (int i = 100; i < 125; i++) {
            Db.table("users").add(row("{\"userIdx\":\"" + i + "\",\"userName\":\"会员" + i + "\"}"));
            // 25 pending members 100 to 124 in club 1 make 25 request rows, filling a first page
            // of 20 and a second of 5.
            member(1, "" + i, "1", "2024-01-01 00:00:00");
        }
        login("2", "0");
        // Each list must reach its full count after one failed page-2 request: 22 groups, then 25
        // requests.
        failOnce(open(auditGroupActivity.class, new Intent()), 22);
        failOnce(open(xinqunListActivity.class, new Intent().putExtra("groupIdx", "1")), 25);
    }

    @Test
    public void createClubsOfTheFourGamesEachWithItsCheck() throws Exception {
        login("2", "0");
        mainActivity main = open(mainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.lvList);
        // Four rows for the agent before any club is created; the four new clubs later make 8.
        waitFor(() -> list.getCount() == 4);
        click(main, R.id.loOption);
        click(started(main), R.id.btnManage);
        // Pressing btnManage on an empty form is refused before anything is sent.
        assertEquals("请输入群名", ShadowToast.getTextOfLatestToast());
        // Each call fills the form, enters values the game form rejects, checks its toast, then
        // enters good values; the min and max fields show a range whose minimum is above its
        // maximum being refused.
        create(main, "扫雷群", R.id.ll_option0, "et_hbMinMoney=10 et_hbMaxMoney=5", "请输入正确的红包金额范围",
                "et_hbMaxMoney=100 et_hbDivCount=5 et_hbReparations=1.5");
        create(main, "接龙群", R.id.ll_option1, "et_hbDivCount=0 et_money=10 et_method=接龙", "请输入正确的红包几包值",
                "et_hbDivCount=5");
        create(main, "福利群", R.id.ll_option2, "", "请输入玩法", "et_method=福利");
        create(main, "牛牛群", R.id.ll_option3, "et_hbMinMoney=5 et_hbMaxMoney=50", "请输入佣金",
                "et_nnCommission=2 翻倍");
        // games() joins the non-empty fields of each new club, so for 扫雷群 "0 100 5 1.5" is
        // gameOption 0, hbMaxMoney 100, hbDivCount 5 and hbReparations 1.5; the 牛牛 club ends with
        // nnCommission 2 and isGroupRule 1 from picking 翻倍.
        assertEquals("0 100 5 1.5 0,1 10 接龙 0,2 福利 0,3 50 2 1", games("扫雷群") + "," + games("接龙群") + ","
                + games("福利群") + "," + games("牛牛群"));
        waitFor(() -> list.getCount() == 8);
    }

    @Test
    public void rulesAddEditAndDeleteThroughTheRuleDialog() throws Exception {
        // Game 3 with isGroupRule 1 makes the rule screen open under the title checked below.
        Db.find("groups", "groupIdx", "1").put("gameOption", "3");
        Db.find("groups", "groupIdx", "1").put("isGroupRule", "1");
        login("2", "0");
        groupDetailActivity detail = detail();
        click(detail, R.id.llGroupRuleMore);
        ruleSettingActivity rules = started(detail);
        ListView list = rules.findViewById(R.id.lvList);
        assertEquals("设置翻倍", text(rules, R.id.tvTitle));
        // An empty multiplier is refused with a toast.
        rule(rules, 1, "", "请输入倍数");
        rule(rules, 1, "3", null);
        waitFor(() -> list.getCount() == 1);
        rule(rules, 4, "2", null);
        waitFor(() -> list.getCount() == 2);
        // Kind 1 already has a rule, so a second one is refused whatever multiplier is given.
        rule(rules, 1, "5", "该规则已存在");
        tap(list, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etRuleMoney)).setText("4");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        // The row's title, value and money texts must join to the expected string after the edit
        // reaches the list.
        waitFor(() -> (text(line(list, 0), R.id.tvItemTitle) + text(line(list, 0), R.id.tvItemValue)
                + text(line(list, 0), R.id.tvItemMoney)).equals("牛884倍"));
        hold(list, 1);
        answer("你要确定删除该规则吗？", true);
        // Deletion must reach both the list and the groupRules table.
        waitFor(() -> list.getCount() == 1 && Db.all("groupRules", "groupIdx", "1").size() == 1);
    }

    @Test
    public void editClubRenamesAndChangesItsGame() throws Exception {
        // One rule row in club 1, so the test can check that changing the club's game removes its
        // rules.
        Db.table("groupRules").add(row("{\"ruleId\":\"1\",\"groupIdx\":\"1\",\"ruleName\":\"豹子\"}"));
        login("2", "0");
        mainActivity main = open(mainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.lvList);
        waitFor(() -> list.getCount() == 4);
        // Row 3 is club 1; the long press opens the row menu that holds the edit entry.
        hold(list, 3);
        click(main, R.id.liEditGroup);
        groupSettingActivity form = started(main);
        // The form loads the club's name and its game 0 shown as 扫雷.
        waitFor(() -> (text(form, R.id.et_groupName) + text(form, R.id.tv_gameOption)).equals("一群扫雷"));
        type(form, R.id.et_groupName, "");
        click(form, R.id.btnOption);
        assertEquals("请输入群名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_groupName, "改名群");
        game(form, R.id.ll_option2, "", "请输入玩法", "et_method=福利");
        click(form, R.id.btnOption);
        waitFor(() -> form.isFinishing() && text(line(list, 3), R.id.tvItemTitle).equals("改名群"));
        // The renamed club now has gameOption 2 with flMethod 福利, and club 1's rule row is gone.
        assertEquals("2 福利 0 rules 0",
                games("改名群") + " rules " + Db.all("groupRules", "groupIdx", "1").size());
    }

    @Test
    public void deleteClubFromTheMenuAndFromItsSettings() throws Exception {
        club(2, "二群");
        login("2", "0");
        mainActivity main = open(mainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.lvList);
        // Club 2 sits at row 4 after the fixed rows and club 1.
        waitFor(() -> list.getCount() == 5);
        hold(list, 4);
        click(main, R.id.liDelGroup);
        // Cancelling the first time must leave the club; the second confirm removes it from the
        // list and from Db.
        answer("你要确定删除该群吗?", false);
        click(main, R.id.liDelGroup);
        answer("你要确定删除该群吗?", true);
        waitFor(() -> list.getCount() == 4 && Db.find("groups", "groupIdx", "2") == null);

        groupDetailActivity detail = detail();
        click(detail, R.id.btnOption);
        groupSettingActivity form = started(detail);
        // The settings form loads for the owner with its button reading 删除并退出.
        waitFor(() -> text(form, R.id.btnManage).equals("删除并退出"));
        click(form, R.id.btnManage);
        answer("删除后群资料都会清除", true);
        // Deleting from the settings closes both the form and the detail screen under it.
        waitFor(() -> form.isFinishing() && detail.isFinishing());
        assertEquals(null, Db.find("groups", "groupIdx", "1"));
    }

    @Test
    public void changeGroupIconFromTheMenu() throws Exception {
        member(1, "4", "2", "");
        login("2", "0");
        mainActivity main = open(mainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.lvList);
        waitFor(() -> list.getCount() == 4);
        hold(list, 3);
        // The menu entry uploads an image without any further dialog; the server stores an icon
        // path under Uploads/group/ starting with the club index.
        click(main, R.id.liUpdateGroupIcon);
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Db.find("groups", "groupIdx", "1").get("groupIcon").toString().startsWith("Uploads/group/1_"));
    }

    @Test
    public void groupDetailKicksInEditModeRenamesAndShowsTheNewNotice() throws Exception {
        member(1, "4", "2", "");
        member(1, "5", "2", "").put("isFinance", "1");
        login("2", "0");
        groupDetailActivity detail = detail();
        AdapterView<?> grid = detail.findViewById(R.id.gvGrid);
        // Three members (agent 2, player 4, user 5) show as "(3)" while the grid has 4 cells.
        assertEquals("(3) 4", text(detail, R.id.tvGroupNums) + " " + grid.getCount());
        tap(grid, 3);
        tap(grid, 2);
        // After cell 3 and then cell 2 are tapped, no dialog may be showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(grid, 1);
        // Cell 1 is player 4; confirming kicks him, and his seat is gone so status returns "".
        answer("你确定要踢出此用户吗？", true);
        waitFor(() -> "移除成功！".equals(ShadowToast.getTextOfLatestToast()) && status(1, "4").isEmpty());
        // The expected text mixes a half-width opening and a full-width closing bracket, as the
        // screen shows it after the kick; the grid still has 4 cells.
        assertEquals("(2） 4", text(detail, R.id.tvGroupNums) + " " + grid.getCount());

        click(detail, R.id.lobtn_GroupName);
        xInputDataActivity left = started(detail);
        click(left, R.id.btnBack); // before typing: the field holds the focus it takes on a device
        assertTrue(left.isFinishing());
        click(detail, R.id.lobtn_GroupName);
        // save() checks that an empty text is refused, then saves the new name and hands the
        // result back to the detail screen.
        save(detail, "新群名");
        click(detail, R.id.lobtn_GroupNews);
        save(detail, "新公告");
        assertEquals("新群名 新公告", text(detail, R.id.tvGroupName) + " " + text(detail, R.id.tvGroupNews));
        JSONObject g = Db.find("groups", "groupIdx", "1");
        // The new name and notice must reach the groups row as well as the screen.
        assertEquals("新群名 新公告", g.get("groupName") + " " + g.get("groupNotice"));
    }

    @Test
    public void groupQrAndMembersListSearchAndPaging() throws Exception {
        for (int i = 100; i < 124; i++) {
            Db.table("users").add(row("{\"userIdx\":\"" + i + "\",\"userName\":\"会员" + i + "\"}"));
            // 24 more approved members make 25 with the agent: a first page of 20 and 5 more on
            // page 2.
            member(1, "" + i, "2", "");
        }
        login("2", "0");
        groupDetailActivity detail = detail();
        click(detail, R.id.lobtn_GroupQR);
        groupQRActivity qr = started(detail);
        assertEquals("一群", text(qr, R.id.tvGroupName));
        // The QR image is read from ImageLoader's disc cache under the address
        // MyHttpConnection.getQianbaoPath builds for club 1, once it has been written.
        File shown = ImageLoader.getInstance().getDiscCache().get(MyHttpConnection.getQianbaoPath("1"));
        waitFor(shown::isFile);
        BufferedImage code = ImageIO.read(shown);
        int[] pixels = code.getRGB(0, 0, code.getWidth(), code.getHeight(), null, 0, code.getWidth());
        // Decoding the image's pixels with zxing must give the club index "1".
        assertEquals("1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        click(detail, R.id.lobtn_GroupMembers);
        groupMembersActivity members = started(detail);
        ListView list = members.findViewById(R.id.lvList);
        waitFor(() -> list.getCount() == 20);
        list.setSelection(19);
        waitFor(() -> list.getCount() == 25);
        search(members, "会员11");
        // 会员11 matches 会员110 to 会员119, ten rows, 会员110 first.
        waitFor(() -> list.getCount() == 10 && text(line(list, 0), R.id.tvItemTitle).equals("会员110"));
        search(members, "无此人");
        waitFor(() -> list.getCount() == 0);
        search(members, "");
        // An empty search goes back to the first page of 20.
        waitFor(() -> list.getCount() == 20);
        pageLoading(members, list, 19);
        search(members, "会员11"); // typed while page 2 loads: the search follows it
        waitFor(() -> list.getCount() == 10);
    }

    @Test
    public void memberPageSetsRolesBansAndRemarksAndFollowsTheViewersRole() throws Exception {
        member(1, "4", "2", "");
        member(1, "5", "2", "").put("isFinance", "1");
        // Kept so the test can later check that this exact row left the groupMembers table.
        JSONObject six = member(1, "6", "2", "");
        login("2", "0");
        groupDetailActivity detail = detail();
        tap(detail.findViewById(R.id.gvGrid), 1);
        friendDetailActivity page = started(detail);
        // The agent sees the job controls on player 4's page once it has loaded.
        waitFor(() -> text(page, R.id.tvNicheng).equals("玩家一号") && shown(page, R.id.llControlJob));
        role(page, R.id.llManager, "您把该用户设置管理吗？", "isAdmin", "1");
        // Once player 4 is an admin, the owner section is hidden.
        assertFalse(shown(page, R.id.llQunzhuMain));
        role(page, R.id.llManager, "您把该用户取消设置管理吗？", "isAdmin", "0");
        role(page, R.id.llFenghao, "您把该用户封号吗？", "gmStatus", "1");
        assertTrue(page.findViewById(R.id.ivCheckFenghao).isSelected());
        click(page, R.id.llFenghao);
        // A banned member's ban row raises no dialog on a second click.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        role(page, R.id.llJiefeng, "您把该用户解封吗？", "gmStatus", "0");
        click(page, R.id.llRemark);
        save(page, "老玩家");
        // The remark shows on the page and is stored on player 4's seat.
        assertEquals("老玩家 老玩家", text(page, R.id.tvRemark) + " " + seat(1, "4").get("remark"));
        role(page, R.id.llQunzhu, "您把该用户设置群主吗？", "isManager", "1");
        // After player 4 is made owner, the finance and ban sections are hidden from the agent.
        assertEquals("false false", shown(page, R.id.llCaiwuMain) + " " + shown(page, R.id.llFengMain));

        login("5", "0");
        groupDetailActivity mine = detail();
        tap(mine.findViewById(R.id.gvGrid), 1);
        friendDetailActivity owner = started(mine);
        waitFor(() -> text(owner, R.id.tvNicheng).equals("玩家一号"));
        // Finance member 5 viewing the owner (player 4) gets neither the remark nor the kick
        // section.
        assertEquals("false false", shown(owner, R.id.llRemarkMain) + " " + shown(owner, R.id.llControlTiren));
        tap(mine.findViewById(R.id.gvGrid), 3);
        friendDetailActivity player = started(mine);
        waitFor(() -> text(player, R.id.tvNicheng).equals("玩家二号"));
        // For the plain player 6, finance 5 gets the money and kick controls but not the job
        // controls.
        assertEquals("true false true", shown(player, R.id.llControlMoney) + " "
                + shown(player, R.id.llControlJob) + " " + shown(player, R.id.llControlTiren));
        click(player, R.id.llTiren);
        answer("你确定要踢出此用户吗？", true);
        // Kicking closes the page and removes user 6's seat row.
        waitFor(() -> player.isFinishing() && !Db.table("groupMembers").contains(six));

        // Opened without a groupId, the page has no club to act on.
        friendDetailActivity alone = open(friendDetailActivity.class, new Intent().putExtra("userId", "4")); // no group
        waitFor(() -> text(alone, R.id.tvNicheng).equals("玩家一号"));
        click(alone, R.id.llTiren);
        answer("你确定要踢出此用户吗？", true);
        // The kick confirmed above must not leave the thread flag set.
        assertFalse(alone.getThread_flag()); // nothing was sent, and the next request may go
    }

    @Test
    public void memberHearsOfFinanceKickAndBanStartedAfterOrOpen() throws Exception {
        club(2, "二群");
        club(3, "三群");
        for (int g = 1; g <= 3; g++) {
            member(g, "4", "2", "");
        }
        login("4", "0");
        // The role change is posted as agent 2; player 4's client learns of it through a
        // conversation with id "1".
        agent(MyHttpConnection.setGroupFinance, "groupId", "1", "guestId", "4", "status", "1");
        waitFor(() -> EMClient.getInstance().chatManager().getConversation("1") != null);
        // A null Intent matches the plain launch, so main must act on the notice that arrived
        // before it opened.
        mainActivity main = open(mainActivity.class, null);
        waitFor(() -> "你已被设为群\"一群\"的财务".equals(ShadowToast.getTextOfLatestToast()));
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(mainActivity.class.getName(), again.getComponent().getClassName());
        // Becoming finance restarts the main screen with FLAG_ACTIVITY_CLEAR_TASK so it reloads
        // the roles.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        agent(MyHttpConnection.expelGroup, "groupId", "2", "memberIds", "4");
        waitFor(() -> "你已被移出群\"二群\"".equals(ShadowToast.getTextOfLatestToast()));
        agent(MyHttpConnection.setGroupMemberStatus, "groupId", "3", "guestId", "4", "status", "1");
        waitFor(() -> "你已被封号。".equals(ShadowToast.getTextOfLatestToast()));
        // A ban closes the main screen and starts the login screen.
        assertTrue(main.isFinishing());
        assertEquals(zLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Unbanned, at the next install none of that acts again; the finance role going to 5 does.
        agent(MyHttpConnection.setGroupMemberStatus, "groupId", "3", "guestId", "4", "status", "0");
        login("2", "0");
        // Logging in as 2 and then clearing em_chat_4 before logging back in as 4 acts as a new
        // install: earlier notices are not replayed.
        RuntimeEnvironment.getApplication().getSharedPreferences("em_chat_4", 0).edit().clear().commit();
        login("4", "0");
        mainActivity next = open(mainActivity.class, null);
        member(1, "5", "2", "");
        agent(MyHttpConnection.setGroupFinance, "groupId", "1", "guestId", "5", "status", "1");
        waitFor(() -> "你已被取消群\"一群\"的财务".equals(ShadowToast.getTextOfLatestToast()));
        // Losing the finance role only shows a toast; the main screen stays open.
        assertFalse(next.isFinishing());
    }

    /** Posts as the agent 2, as his app would; the player 4 stays this app's user. */
    private static void agent(int type, String... params) throws Exception {
        // The post must return state 0; after it, userIdx and oauthToken are written back to
        // player 4's values so this app keeps its user.
        assertEquals(0, post("2", type, params).getInt("state"));
        MyUtil.putStringPreferences(RuntimeEnvironment.getApplication(), "userIdx", "4");
        MyUtil.putStringPreferences(RuntimeEnvironment.getApplication(), "oauthToken", "token4");
    }

    /** From the main screen: a new club of the game, its form failing its check once; the rule screen opens next. */
    private static void create(mainActivity main, String name, int option, String bad, String check, String good)
            throws Exception {
        click(main, R.id.loOption);
        groupSettingActivity form = started(main);
        // Every base field is filled with a value the form accepts, so only the game form's check
        // can fail.
        fill(form, "et_groupName=" + name + " et_groupNotice=公告 et_hbMethod=须知 et_hbValidTime=5 et_orderId=1"
                + " et_weixinID=wx et_zhifubaoID=zfb");
        game(form, option, bad, check, good);
        click(form, R.id.btnManage);
        // The form closes and starts the next screen; started(form) then must return the rule
        // screen.
        waitFor(() -> form.isFinishing() && shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(ruleSettingActivity.class, started(form).getClass());
    }

    /** Chooses the game on the club form, the game form failing its check once before the good values. */
    private static void game(groupSettingActivity form, int option, String bad, String check, String good)
            throws Exception {
        click(form, R.id.ll_gameOption);
        // The club form opens the game form, which opens the game picker; handBack carries each
        // result back up the chain.
        gameSettingActivity game = started(form);
        click(game, R.id.ll_gameOption);
        gameSelectActivity select = started(game);
        click(select, option);
        click(select, R.id.btnOption);
        handBack(select, game);
        fill(game, bad);
        click(game, R.id.btnOption);
        // The bad values must be refused with exactly this toast before the good ones are entered.
        assertEquals(check, ShadowToast.getTextOfLatestToast());
        fill(game, good);
        click(game, R.id.btnOption);
        handBack(game, form);
    }

    /** Types "idName=text ..." into the screen; "翻倍" picks that from the doubling popup. */
    private static void fill(Activity a, String fields) throws Exception {
        // Tokens are split on single spaces, so a value may not hold a space; an empty string
        // gives one empty token, which is skipped.
        for (String f : fields.split(" ")) {
            if (f.equals("翻倍")) {
                click(a, R.id.tvIsGroupRule);
                pick(0);
            } else if (!f.isEmpty()) {
                // The id name before "=" is looked up as a static field of R.id by reflection, and
                // the text after it is typed; each token needs text after "=".
                type(a, R.id.class.getField(f.split("=")[0]).getInt(null), f.split("=")[1]);
            }
        }
    }

    private static String games(String name) {
        JSONObject g = Db.find("groups", "groupName", name);
        String out = "";
        // Reads the fields in this fixed order; every one must be present on the row, since an
        // absent field gives null and then a NullPointerException.
        for (String f : new String[] {"gameOption", "hbMaxMoney", "hbDivCount", "hbReparations", "jlMoney", "jlMethod",
                "flMethod", "nnCommission", "isGroupRule"}) {
            // Empty fields are skipped and each kept one is followed by a space, trimmed at the
            // end, so "0 100 5 1.5" needs no placeholder for unset ones.
            out += g.get(f).toString().isEmpty() ? "" : g.get(f) + " ";
        }
        return out.trim();
    }

    /** A new rule in the dialog: the kind from the name's popup (牛牛), then the multiplier. */
    private static void rule(ruleSettingActivity rules, int kind, String money, String check) throws Exception {
        click(rules, R.id.btnOption);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.etRuleName).performClick();
        // The kind is the position of the item in the name popup.
        pick(kind);
        ((EditText) d.findViewById(R.id.etRuleMoney)).setText(money);
        d.findViewById(R.id.btn_confirm_ok).performClick();
        // With check null the method returns without waiting; the caller then waits on the list
        // count instead.
        if (check != null) {
            waitFor(() -> check.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static void pick(int item) {
        // Takes the latest PopupWindow the application shadow recorded and clicks the item row at
        // the given child index.
        ViewGroup body = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.secPopupBody);
        body.getChildAt(item).findViewById(R.id.secPopUpItem).performClick();
    }

    /** Club 1's detail screen, opened from its group chat as the app opens it. */
    private static groupDetailActivity detail() throws Exception {
        Intent club = new Intent().putExtra("userId", "10000001").putExtra("chatType", 2);
        ChatActivity chat = open(ChatActivity.class, club);
        click(chat, R.id.btnGroupDetail);
        groupDetailActivity d = started(chat);
        // Waits until the name has loaded and no request is still running, so a following click is
        // not dropped by the busy flag.
        waitFor(() -> !text(d, R.id.tvGroupName).isEmpty() && !d.getThread_flag());
        return d;
    }

    /** The input screen the parent opened: saving is off while empty; the text is saved and handed back. */
    private static void save(Activity parent, String content) throws Exception {
        xInputDataActivity in = started(parent);
        type(in, R.id.etContent, "");
        click(in, R.id.loOption);
        // An empty text is refused: the input screen stays open.
        assertFalse(in.isFinishing());
        type(in, R.id.etContent, content);
        click(in, R.id.loOption);
        waitFor(in::isFinishing);
        // Hands the input screen's result back to the parent, which then shows the saved text.
        handBack(in, parent);
    }

    /** Confirms a role change on the member page and waits for the page to reload. */
    /** Scrolls past the list's first page while the session has lapsed, then again once it is back. */
    private static void failOnce(MyBaseActivity screen, int all) throws Exception {
        // Expects a first page of 20 rows from any list screen with this id.
        ListView list = screen.findViewById(R.id.lvList);
        waitFor(() -> list.getCount() == 20);
        Db.find("users", "userIdx", "2").put("oauthToken", "expired");
        // Scrolling to row 19 with agent 2's token expired makes the page-2 request fail; the flag
        // clearing shows it ended.
        pageLoading(screen, list, 19);
        waitFor(() -> !screen.getThread_flag());
        Db.find("users", "userIdx", "2").put("oauthToken", "token2");
        // Selecting row 18 after the token is back asks for the same page again, and the list must
        // reach all rows.
        list.setSelection(18);
        waitFor(() -> list.getCount() == all);
    }

    private static void role(friendDetailActivity page, int row, String question, String field, String value)
            throws Exception {
        click(page, row);
        answer(question, true);
        // The seat checked is always player 4's in club 1, so this helper only serves that member
        // page.
        waitFor(() -> value.equals(seat(1, "4").get(field)) && !page.getThread_flag());
    }

    private static void search(groupMembersActivity members, String key) {
        EditText box = members.findViewById(R.id.etSearch);
        box.setText(key);
        // The search runs on the keyboard's search action, not on each typed character.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static boolean shown(Activity a, int id) {
        // isShown is false when the view or any ancestor is hidden, so a hidden section hides its
        // rows too.
        return a.findViewById(id).isShown();
    }

    private static String pref(String key) {
        return MyUtil.getStringPreferences(RuntimeEnvironment.getApplication(), key);
    }

    static void hold(AdapterView<?> list, int pos) {
        // Calls the long-click listener directly with a null view and the position as id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
    }

    /** Checks the showing dialog's text and taps its OK or cancel button. */
    static void answer(String content, boolean ok) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing and its tvContent must match before the chosen button
        // is clicked.
        assertTrue(d.isShowing());
        assertEquals(content, text(d.getWindow().getDecorView(), R.id.tvContent));
        d.findViewById(ok ? R.id.btn_confirm_ok : R.id.btn_confirm_no).performClick();
    }

    private static void pull(Activity a) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe_layout))).onRefresh();
    }

    static JSONObject club(int idx, String name) {
        // groupCode is 10000000 plus the index, so club 1 gets 10000001, the id its chat uses;
        // every club is owned by agent 2 with gameOption 0.
        JSONObject g = row("{\"groupIdx\":\"" + idx + "\",\"groupCode\":\"" + (10000000 + idx) + "\",\"groupName\":\""
                + name + "\",\"groupNotice\":\"公告\",\"gameOption\":\"0\",\"hbMethod\":\"须知\",\"hbValidTime\":\"5\","
                + "\"orderId\":\"0\",\"weixinID\":\"wx\",\"zhifubaoID\":\"zfb\",\"ownerIdx\":\"2\"}");
        Db.table("groups").add(g);
        return g;
    }

    /** The user's member row in the club on the server (empty when none). */
    static JSONObject seat(int group, String user) {
        // Scans all of the club's member rows for the user; an empty JSONObject is returned when
        // none matches.
        for (JSONObject m : Db.all("groupMembers", "groupIdx", "" + group)) {
            if (user.equals(m.get("userIdx"))) {
                return m;
            }
        }
        return new JSONObject();
    }

    static String status(int group, String user) {
        // Gives "" when the user has no seat or the seat lacks shStatus.
        return String.valueOf(seat(group, user).getOrDefault("shStatus", ""));
    }
}
