/*
 * Runs the money jobs (ledger, M-score exchange, pearl sales, sale records and details, appeals
 * and reward claims) through Robolectric from login. Each test seeds the backend server's state,
 * opens screens the way a user reaches them, and checks both the screen and the server after each
 * step. The helpers at the end do the common moves: cashScreen opens the cash screen for a
 * bank-verified user, open and openRow click and wait for the next activity, commitWithCaptcha
 * asks for an SMS code and commits it, and scrollToEnd, settle and pickMonth drive paging and the
 * choice of month. Error paths come from changing server state or from deadServer, which sets the
 * mu.server property to a closed port. Seeded times are built from MONTH and LAST, so month
 * filters match on whatever day the tests run.
 */
package com.mu.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.AppealActivity;
import com.mu.future.activity.DepositActivity;
import com.mu.future.activity.DepositRecordActivity;
import com.mu.future.activity.DepositRecordDetailActivity;
import com.mu.future.activity.EncashActivity;
import com.mu.future.activity.EncashApplyActivity;
import com.mu.future.activity.EncashRecordActivity;
import com.mu.future.activity.ExchangeRecordActivity;
import com.mu.future.activity.MScoreExchangeActivity;
import com.mu.future.activity.UserCashActivity;
import com.mu.future.activity.UserMScoreActivity;
import com.mu.future.domain.DepositEntity;
import com.mu.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import androidx.test.platform.app.InstrumentationRegistry;

/** The money jobs F1–F7, each from the app's start as a user reaches it. */
public class MoneyJobsTest extends AppTestBase {

	/**
	 * P1 is the bank-verified user with 3000 pearls that most tests start from; PW is the password
	 * the users here log in with.
	 */
	static final String P1 = "13800000001", PW = "abc123";
	/**
	 * Seeded ledger, deposit and encash times are written in this pattern.
	 */
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Both take the first seven characters of an ISO date, the year and month, for today and for
	 * one month back; they are fixed once, when the class loads.
	 */
	static final String MONTH = LocalDate.now().toString().substring(0, 7), LAST = LocalDate.now().minusMonths(1).toString().substring(0, 7);

	@Test
	public void f1LedgerListsAMonthsEntriesOfATypePageByPage() {
		// Twelve type-300 entries this month, with offsets -1 to -12 at seconds 10 to 21, so the
		// newest (-12) lists first.
		for (int i = 0; i < 12; i++)
			ledger(3, 300, -(i + 1), MONTH + "-01 00:00:" + (10 + i));
		// The single last-month entry, ctype 302, is what the type 2 tab lists once that month is
		// picked.
		ledger(3, 302, -7, LAST + "-20 10:00:00");
		UserCashActivity cash = open(login(P1, PW), R.id.homeCashBtn, UserCashActivity.class);
		assertEquals("3000.0", text(cash, R.id.text_pearl_balance));
		// Opening the date panel fills the field with the current month.
		click(cash, R.id.cdatePicker);
		assertEquals(MONTH, text(cash, R.id.cdatePicker));
		click(cash, R.id.ctype3);
		ListView list = cash.findViewById(R.id.combo_info_container);
		// Pages hold 10 rows, so 12 entries show 10 first.
		waitFor(() -> list.getCount() == 10);
		assertEquals("类型 300", text(cash, R.id.ctypeSpinner));
		// Two idle stops at the end before the answer must load the second page only once: 10 + 2
		// = 12, still 12 after settle.
		scrollToEnd(list, 2);
		waitFor(() -> list.getCount() >= 12);
		settle();
		assertEquals(12, list.getCount());
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		assertEquals("-12.0", ((TextView) first.findViewById(R.id.text_bank_detail_offset)).getText().toString());
		assertEquals("珍珠", ((TextView) first.findViewById(R.id.text_bank_detail_ctype)).getText().toString());
		first.findViewById(R.id.combo_title_container).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.combo_products_container).getVisibility());
		// Opening the second row's products collapses the first, so only one row is open at a
		// time.
		second.findViewById(R.id.combo_title_container).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.combo_products_container).getVisibility());

		click(cash, R.id.ctype2);
		// An empty month shows the empty-state layout instead of rows.
		waitFor(() -> list.getCount() == 0 && cash.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);
		DatePicker picker = cash.findViewById(R.id.datePicker);
		picker.updateDate(picker.getYear(), picker.getMonth(), 1); // the screen takes no notice of the picker's first change
		// Picker months are 0-based, hence the -1.
		picker.updateDate(Integer.parseInt(LAST.substring(0, 4)), Integer.parseInt(LAST.substring(5)) - 1, 1);
		assertEquals(LAST, text(cash, R.id.cdatePicker));
		waitFor(() -> list.getCount() == 1);
		assertEquals("-7.0", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_bank_detail_offset)).getText().toString());
		click(cash, R.id.cdatePicker); // opening the date panel again keeps the month picked
		assertEquals(LAST, text(cash, R.id.cdatePicker));
	}

	@Test
	public void f2MScoreExchangeConvertsPearlsAndListsTheExchange() {
		BackendServer.Conversion old = new BackendServer.Conversion();
		old.userId = 1;
		old.c_time = LAST + "-10 10:00:00";
		old.convM = old.wasteCash = old.rate = 1;
		// A conversion last month adds a second month header to the exchange records.
		server.state.conversions.add(old);
		UserMScoreActivity mscore = open(login(P1, PW), R.id.homeMScoreBtn, UserMScoreActivity.class);
		assertEquals("50.0", text(mscore, R.id.text_mscore_balance));
		MScoreExchangeActivity ex = open(mscore, R.id.btn_mscore_exchange, MScoreExchangeActivity.class);
		assertEquals("3000.0", text(ex, R.id.text_pearl_balance));
		// The ratio arrives from the server after the screen opens, so it is waited for.
		waitFor(() -> text(ex, R.id.text_exchange_ratio).equals("100%"));
		type(ex, R.id.edit_exchange_amount, "150");
		// At 100%, 150 pearls become 150 M-score.
		assertEquals("150.0 M分", text(ex, R.id.text_mscore_will_exchanged));
		// Type 10 is the exchange's SMS type; wrongFirst checks the wrong-code toast before the
		// real code is sent.
		commitWithCaptcha(ex, P1, "10", R.id.edit_captcha, true);
		ExchangeRecordActivity records = waitForStart(ExchangeRecordActivity.class);
		assertEquals("换取Ｍ分成功", toast());
		// 3000 - 150 = 2850 pearls, and 50 + 150 = 200 M-score.
		assertEquals(2850, server.user(P1).cash, 0);
		assertEquals(200, server.user(P1).mscore, 0);
		ListView list = records.findViewById(R.id.list_exchange_record);
		// Four rows: this month's header, the new exchange, last month's header and the seeded
		// conversion.
		waitFor(() -> list.getCount() == 4);
		assertEquals(LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_deposit_record_tab)).getText().toString());
		assertEquals(LAST.substring(0, 4) + "年" + Integer.parseInt(LAST.substring(5)) + "月",
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text_deposit_record_tab)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("150.0", ((TextView) row.findViewById(R.id.text_excg_amount)).getText().toString());
		assertEquals("150.0", ((TextView) row.findViewById(R.id.text_pearl_balance)).getText().toString());
		assertEquals("100%", ((TextView) row.findViewById(R.id.text_excg_ratio)).getText().toString());
	}

	@Test
	public void f3SellPearlsChargesTheFeeAboveTheLimitAndListsTheSale() {
		UserCashActivity cash = cashScreen();
		server.deposits(P1).get(0).dateTime = MONTH + "-01 00:00:01"; // 500 sold this month
		click(cash, R.id.btn_pearl_deposit);
		DepositActivity form = waitForStart(DepositActivity.class);
		assertEquals("张三", text(form, R.id.text_deposit_name));
		// The latest arrival shown is today plus 30 days.
		assertEquals("最晚到账时间：" + DateTimeFormatter.ofPattern("yyyy年M月d日").format(LocalDate.now().plusDays(30)), text(form, R.id.text_deposit_arrival));
		type(form, R.id.input_deposit_amount, "600");
		// 500 sold plus 600 stays within the month's free part, so there is no fee.
		assertEquals("0.00", text(form, R.id.text_deposit_fee));
		type(form, R.id.input_deposit_amount, "1800");
		// The numbers fit a 5% fee on the part above 2000 a month: 500 + 1800 = 2300, and 300 ×
		// 0.05 = 15.00.
		assertEquals("15.00", text(form, R.id.text_deposit_fee));
		click(form, R.id.btn_commit);
		// Committing with no captcha sets the field error without a call.
		assertEquals("请输入验证码", ((EditText) form.findViewById(R.id.input_deposit_captcha)).getError().toString());
		commitWithCaptcha(form, P1, "7", R.id.input_deposit_captcha, true);
		DepositRecordActivity records = waitForStart(DepositRecordActivity.class);
		assertEquals("提交成功", toast());
		BackendServer.Deposit sale = server.deposits(P1).get(1);
		assertEquals(1800, sale.cash, 0);
		assertEquals(15, sale.wcost, 0);
		// 3000 - 1800 = 1200 pearls left; the server keeps the fee as wcost.
		assertEquals(1200, server.user(P1).cash, 0);
		assertEquals(185, server.user(P1).wscore, 0);
		ListView list = records.findViewById(R.id.list_deposit_record);
		// Three rows: the month header, the new sale first, then the seeded sale.
		waitFor(() -> list.getCount() == 3);
		assertEquals(1800, ((DepositEntity) list.getAdapter().getItem(1)).getAmount(), 0);
	}

	@Test
	public void f4SellRecordsByMonthOpenOne() {
		UserCashActivity cash = cashScreen();
		server.deposits(P1).get(0).dateTime = MONTH + "-01 00:00:01";
		// A failed sale (code 2) last month, shown under its own month header.
		deposit(2, LAST + "-15 10:00:00", 700);
		DepositRecordActivity records = open(cash, R.id.btn_deposit_record, DepositRecordActivity.class);
		ListView list = records.findViewById(R.id.list_deposit_record);
		waitFor(() -> list.getCount() == 4);
		assertEquals(LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月", ((DepositEntity) list.getAdapter().getItem(0)).getApplyTime());
		assertEquals(LAST.substring(0, 4) + "年" + Integer.parseInt(LAST.substring(5)) + "月", ((DepositEntity) list.getAdapter().getItem(2)).getApplyTime());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // a month header opens nothing
		assertEquals(null, shadowOf(records.getApplication()).getNextStartedActivity());
		// Row 3 is last month's sale: code 2 shows as failed, and the card shows as bank name plus
		// the last four digits of bankNum.
		DepositRecordDetailActivity detail = openRow(list, 3, DepositRecordDetailActivity.class);
		assertEquals("700.0", text(detail, R.id.deposit_amount));
		assertEquals("交易失败", text(detail, R.id.deposit_result));
		assertEquals("中国工商银行(6781)", text(detail, R.id.deposit_credit_card));
	}

	@Test
	public void f5DetailOfAProcessingSaleAndItsCancel() {
		UserCashActivity cash = cashScreen();
		server.deposits(P1).get(0).dateTime = MONTH + "-01 00:00:01";
		// A processing sale (code 0) dated now; deposit() sets its appeal start to tomorrow.
		BackendServer.Deposit d = deposit(0, LocalDateTime.now().format(TS), 300);
		DepositRecordActivity records = open(cash, R.id.btn_deposit_record, DepositRecordActivity.class);
		ListView list = records.findViewById(R.id.list_deposit_record);
		waitFor(() -> list.getCount() == 3);
		DepositRecordDetailActivity detail = openRow(list, 1, DepositRecordDetailActivity.class);
		assertEquals("处理中", text(detail, R.id.deposit_result));
		assertEquals("正在处理，请您耐心等待", text(detail, R.id.deposit_result_prompt));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_deposit_cancel).getVisibility());
		assertEquals("等待申诉", text(detail, R.id.btn_deposit_appeal));
		// Its appeal window has not opened yet, so the button waits, disabled.
		assertFalse(detail.findViewById(R.id.btn_deposit_appeal).isEnabled());
		click(detail, R.id.btn_deposit_cancel);
		Dialog warning = ShadowDialog.getLatestDialog();
		warning.findViewById(R.id.dialog_btn_ok).performClick();
		waitFor(() -> "取消成功".equals(toast()));
		// Cancelling sets code 4 and returns the 300: 3000 + 300 = 3300.
		assertEquals(4, d.dealCode);
		assertEquals(3300, server.user(P1).cash, 0);
		assertFalse(warning.isShowing());
		// The record list behind the detail updates its row as well.
		assertEquals(DepositEntity.CANCELED, ((DepositEntity) list.getAdapter().getItem(1)).getDealResult());
		// singleTop: the detail on top gets its restart through onNewIntent
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(detail, shadowOf(detail.getApplication()).getNextStartedActivity());
		assertEquals("售出已取消", text(detail, R.id.deposit_result));
		assertEquals(View.GONE, detail.findViewById(R.id.layout_deposit_cancel).getVisibility());
	}

	/** The sale records' one seeded sale (row 1, under its month header), opened in its detail screen. */
	private DepositRecordDetailActivity seededSaleDetail() {
		// The cash screen is opened first because the records button lives on it.
		UserCashActivity cash = cashScreen();
		DepositRecordActivity records = open(cash, R.id.btn_deposit_record, DepositRecordActivity.class);
		ListView list = records.findViewById(R.id.list_deposit_record);
		waitFor(() -> list.getCount() == 2);
		DepositRecordDetailActivity detail = openRow(list, 1, DepositRecordDetailActivity.class);
		return detail;
	}

	@Test
	public void f6AppealHistorySendAndClose() {
		DepositRecordDetailActivity detail = seededSaleDetail();
		// The seeded sale is inside its appeal window, so the appeal can be opened.
		assertEquals("申请申诉", text(detail, R.id.btn_deposit_appeal));
		assertTrue(detail.findViewById(R.id.btn_deposit_appeal).isEnabled());
		AppealActivity appeal = open(detail, R.id.btn_deposit_appeal, AppealActivity.class);
		click(appeal, R.id.btn_commit);
		// An empty appeal is refused before any call.
		assertEquals("请输入申诉内容", toast());
		type(appeal, R.id.edit_appeal_input, "到账金额不对");
		click(appeal, R.id.btn_commit);
		// The first send creates one track entry and marks the sale PLEADING.
		waitFor(() -> server.tracks(1).size() == 1);
		assertEquals("PLEADING", server.deposits(P1).get(0).pleadStatus);
		server.replyAppeal(1, "正在核查");

		AppealActivity again = open(detail, R.id.btn_deposit_appeal, AppealActivity.class);
		ListView chat = again.findViewById(R.id.list_appeal_chat);
		// Two chat rows, the user's message and the reply, with replies drawn on the left.
		waitFor(() -> chat.getCount() == 2);
		assertEquals("正在核查", ((TextView) chat.getAdapter().getView(1, null, chat).findViewById(R.id.text_chat_left)).getText().toString());
		type(again, R.id.edit_appeal_input, "请尽快处理");
		click(again, R.id.btn_commit);
		// The new message is the third track, listed last.
		waitFor(() -> server.tracks(1).size() == 3);
		assertEquals("请尽快处理", server.tracks(1).get(2).content);
		click(again, R.id.closeBtn);
		android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Closing needs the positive button of the support AlertDialog, after which the server
		// marks the appeal CLOSED.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "CLOSED".equals(server.deposits(P1).get(0).pleadStatus));
	}

	@Test
	public void f7RewardsOfAMonthClaimOneAndTheRecordTabs() {
		// Each encash gets now minus id seconds, so all fall in this month and a lower id is
		// newer.
		for (BackendServer.Encash e : server.state.encash)
			e.dateTime = LocalDateTime.now().minusSeconds(e.id).format(TS);
		EncashActivity rewards = open(login(P1, PW), R.id.homeEncashBtn, EncashActivity.class);
		pickMonth(rewards, LocalDate.now());
		ListView list = rewards.findViewById(R.id.encashListView);
		waitFor(() -> list.getCount() == 2);
		assertEquals(LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月", text(rewards, R.id.picker_encash_time));
		EncashApplyActivity apply = openRow(list, 0, EncashApplyActivity.class);
		assertEquals("MU20260001", text(apply, R.id.text_encash_record_id));
		click(apply, R.id.btn_encash_submit);
		EncashRecordActivity records = waitForStart(EncashRecordActivity.class);
		assertEquals("申请成功，奖励积分已发放到积分账户", toast());
		// The claim raises score from 1000 to 1020 and leaves W-score at 190.
		assertEquals(1020, server.user(P1).score, 0);
		assertEquals(190, server.user(P1).wscore, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		// Robolectric does not route the result back by itself, so the apply screen's result is
		// handed to the rewards screen, which then drops the claimed row.
		shadowOf(rewards).receiveResult(new Intent(rewards, EncashApplyActivity.class), Activity.RESULT_OK, shadowOf(apply).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("MU20260002", text(list.getAdapter().getView(0, null, list), R.id.text_encash_record_id));

		// Each tab button changes which fragment is shown, and firstRecord reads whichever visible
		// fragment holds the given list id.
		assertEquals("MU20260001", firstRecord(records, R.id.encashAppealListView));
		click(records, R.id.encashExpiredBtn);
		assertEquals("MU20260003", firstRecord(records, R.id.encashAppealListView));
		click(records, R.id.encashAppealBtn);
		assertEquals("MU20260004", firstRecord(records, R.id.encashDrawedListView));

		pickMonth(rewards, LocalDate.now().minusMonths(1));
		pickMonth(rewards, LocalDate.now());
		pickMonth(rewards, LocalDate.now().minusMonths(1)); // before the other months' pages are back
		// The last pick wins: the list stays empty even after the earlier months' answers come in.
		waitFor(() -> rewards.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);
		settle();
		assertEquals(0, list.getCount());
	}

	// ---- rules and error paths the jobs rest on ----

	@Test
	public void sellingIsForBankVerifiedUsersOnly() {
		// User 2 has verified 1, with no bank card bound, so selling stops at a toast and no
		// screen opens.
		AppStageActivity stage = login("13800000002", PW);
		waitFor(() -> BeanFactory.getBean(LocalStorage.class).getInt(stage.getString(R.string.preferences_verified), -1) == 1);
		UserCashActivity cash = open(stage, R.id.homeCashBtn, UserCashActivity.class);
		click(cash, R.id.btn_pearl_deposit);
		waitFor(() -> "请先绑定银行卡".equals(toast()));
		assertEquals(null, shadowOf(cash.getApplication()).getNextStartedActivity());
	}

	@Test
	public void preparingASaleReportsTheServersRefusal() {
		UserCashActivity cash = cashScreen();
		server.deposits(P1).get(0).dateTime = MONTH + "-01 00:00:01";
		// frozen makes the server refuse the prepare call, and no form opens.
		server.user(P1).frozen = true;
		click(cash, R.id.btn_pearl_deposit);
		waitFor(() -> "账户冻结或在黑名单中".equals(toast()));
		assertEquals(null, shadowOf(cash.getApplication()).getNextStartedActivity());
		server.user(P1).frozen = false;
		// With a cap of 500 and 500 already sold this month, the app opens the records and shows
		// the limit toast.
		server.state.settings.depositMonthCap = 500;
		click(cash, R.id.btn_pearl_deposit);
		waitForStart(DepositRecordActivity.class);
		assertEquals("月限超标", toast());
	}

	@Test
	public void saleFormChecksAmountAndShowsTheServersCodes() {
		UserCashActivity cash = cashScreen();
		BackendServer.Deposit sold = server.deposits(P1).get(0);
		sold.dateTime = MONTH + "-01 00:00:01";
		sold.cash = 2500; // past this month's free limit: the whole amount bears the fee
		click(cash, R.id.btn_pearl_deposit);
		DepositActivity form = waitForStart(DepositActivity.class);
		EditText amount = form.findViewById(R.id.input_deposit_amount);
		type(form, R.id.input_deposit_amount, "100");
		// Past the limit all of 100 bears the fee, 5.00.
		assertEquals("5.00", text(form, R.id.text_deposit_fee));
		type(form, R.id.input_deposit_amount, "0");
		assertEquals("售珍珠数额不能为0", amount.getError().toString());
		// While the amount has an error, the captcha button stays disabled.
		assertFalse(form.findViewById(R.id.btn_require_captcha).isEnabled());
		type(form, R.id.input_deposit_amount, "");
		click(form, R.id.btn_commit);
		assertEquals("请输入售珍珠数额", amount.getError().toString());
		type(form, R.id.input_deposit_amount, "1");
		// 1 passes the form, and the server refuses it as below 2.
		commitWithCaptcha(form, P1, "7", R.id.input_deposit_captcha, false);
		waitFor(() -> "售珍珠金额过低，不能小于2".equals(toast()));
		type(form, R.id.input_deposit_amount, "5000");
		click(form, R.id.btn_commit);
		// 5000 is more than the 3000 balance.
		waitFor(() -> "您的账户余额不足".equals(toast()));
		type(form, R.id.input_deposit_amount, ".");
		click(form, R.id.btn_commit);
		// A lone point also ends in the generic error toast.
		waitFor(() -> "出异常，请重试！".equals(toast()));
		// After every refusal the button is free again, and there is no new sale or change in
		// cash.
		assertTrue(form.findViewById(R.id.btn_commit).isEnabled());
		assertEquals(1, server.deposits(P1).size());
		assertEquals(3000, server.user(P1).cash, 0);
	}

	@Test
	public void exchangeReportsShortPearlsKeepsItsCountdownAndSurvivesAFailedCall() {
		// User 2 holds 100 pearls.
		UserMScoreActivity mscore = open(login("13800000002", PW), R.id.homeMScoreBtn, UserMScoreActivity.class);
		MScoreExchangeActivity ex = open(mscore, R.id.btn_mscore_exchange, MScoreExchangeActivity.class);
		type(ex, R.id.edit_exchange_amount, "500");
		commitWithCaptcha(ex, "13800000002", "10", R.id.edit_captcha, false);
		waitFor(() -> "珍珠分不足".equals(toast()));
		// 500 asked against 100 pearls; the balance is unchanged.
		assertEquals(100, server.user("13800000002").cash, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MScoreExchangeActivity again = open(mscore, R.id.btn_mscore_exchange, MScoreExchangeActivity.class);
		// Two seconds on, a new exchange screen still shows the captcha countdown with the button
		// disabled, so the countdown outlives the screen.
		assertFalse(again.findViewById(R.id.btn_require_captcha).isEnabled());
		assertTrue(text(again, R.id.btn_require_captcha).startsWith("获取验证码\n("));
		type(again, R.id.edit_exchange_amount, "50");
		type(again, R.id.edit_captcha, server.smsCode("13800000002", "10"));
		deadServer();
		click(again, R.id.btn_commit);
		waitFor(() -> "出异常，请重试！".equals(toast()));
		// A failed commit keeps the screen open and frees the button.
		assertFalse(again.isFinishing());
		assertTrue(again.findViewById(R.id.btn_commit).isEnabled());
	}

	@Test
	public void cancellingReportsTheServersRefusalAndAFailedCall() {
		UserCashActivity cash = cashScreen();
		server.deposits(P1).get(0).dateTime = MONTH + "-01 00:00:01";
		// A code 1 sale dated now, which the server refuses to cancel at this time.
		BackendServer.Deposit d = deposit(1, LocalDateTime.now().format(TS), 300);
		DepositRecordActivity records = open(cash, R.id.btn_deposit_record, DepositRecordActivity.class);
		ListView list = records.findViewById(R.id.list_deposit_record);
		waitFor(() -> list.getCount() == 3);
		DepositRecordDetailActivity detail = openRow(list, 1, DepositRecordDetailActivity.class);
		click(detail, R.id.btn_deposit_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		waitFor(() -> "当前时间段，不允许取消".equals(toast()));
		// The refusal leaves the deal code as it was.
		assertEquals(1, d.dealCode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		deadServer();
		click(detail, R.id.btn_deposit_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		waitFor(() -> "出异常，请重试！".equals(toast()));
		// After the failed call the row is still PROCESSING.
		assertEquals(DepositEntity.PROCESSING, ((DepositEntity) list.getAdapter().getItem(1)).getDealResult());
	}

	@Test
	public void detailShowsEachResultAndAppealState() {
		UserCashActivity cash = cashScreen();
		BackendServer.Deposit seed = server.deposits(P1).get(0);
		seed.dateTime = MONTH + "-01 00:00:01";
		// Each case is a deal code and an appeal status, dated at seconds 5, 4, 3 and 2, so they
		// list in that order after the header and before the seed at second 1.
		String[][] cases = { { "3", "PLEADING" }, { "2", "NORMAL" }, { "2", "CLOSED" }, { "4", "NORMAL" } };
		for (int i = 0; i < cases.length; i++) {
			BackendServer.Deposit d = deposit(Integer.parseInt(cases[i][0]), MONTH + "-01 00:00:0" + (5 - i), 100 + i);
			d.pleadStatus = cases[i][1];
			// Copying the seed's appeal start puts these sales in the same window as the seed.
			d.appleadStartTime = seed.appleadStartTime;
		}
		DepositRecordActivity records = open(cash, R.id.btn_deposit_record, DepositRecordActivity.class);
		ListView list = records.findViewById(R.id.list_deposit_record);
		// Six rows: the header, the four cases and the seed.
		waitFor(() -> list.getCount() == 6);
		// Code 3 shows success and code 2 failure; the button text follows the appeal status.
		String[][] shown = { { "交易成功", "提现成功，款项已转入您的银行卡", "申诉处理中" }, { "交易失败", "提现失败，可在申诉期内申请申诉", "申请申诉" },
				{ "交易失败", "提现失败", "申诉已关闭" } };
		for (int i = 0; i < shown.length; i++) {
			DepositRecordDetailActivity detail = openRow(list, i + 1, DepositRecordDetailActivity.class);
			assertEquals(shown[i][0], text(detail, R.id.deposit_result));
			assertEquals(shown[i][1], text(detail, R.id.deposit_result_prompt));
			assertEquals(shown[i][2], text(detail, R.id.btn_deposit_appeal));
			assertEquals(View.GONE, detail.findViewById(R.id.layout_deposit_cancel).getVisibility());
		}
		// Row 4, code 4, is cancelled and hides the appeal layout altogether.
		DepositRecordDetailActivity canceled = openRow(list, 4, DepositRecordDetailActivity.class);
		assertEquals("售出已取消", text(canceled, R.id.deposit_result));
		assertEquals(View.GONE, canceled.findViewById(R.id.layout_deposit_appeal).getVisibility());
	}

	@Test
	public void claimingReportsTheServersRefusal() {
		for (BackendServer.Encash e : server.state.encash)
			e.dateTime = LocalDateTime.now().minusSeconds(e.id).format(TS);
		EncashActivity rewards = open(login(P1, PW), R.id.homeEncashBtn, EncashActivity.class);
		pickMonth(rewards, LocalDate.now());
		ListView list = rewards.findViewById(R.id.encashListView);
		waitFor(() -> list.getCount() == 2);
		EncashApplyActivity apply = openRow(list, 0, EncashApplyActivity.class);
		// W-score 5 is too low to claim.
		server.user(P1).wscore = 5;
		click(apply, R.id.btn_encash_submit);
		waitFor(() -> "W分不足".equals(toast()));
		// With status DRAW the server treats the reward as already claimed.
		server.state.encash.get(0).enCashStatus = "DRAW";
		click(apply, R.id.btn_encash_submit);
		waitFor(() -> "已领取,无法重复领取".equals(toast()));
		assertFalse(apply.isFinishing());
		// Neither refusal changed the 1000 score.
		assertEquals(1000, server.user(P1).score, 0);
		deadServer();
		pickMonth(rewards, LocalDate.now().minusMonths(1));
		settle();
		assertEquals(0, list.getCount()); // the rows of the month left go, though its page fails
	}

	@Test
	public void appealSendsAgainOnOneEntryReportsAFailedSendAndLoadsEachPageOnce() {
		DepositRecordDetailActivity detail = seededSaleDetail();
		AppealActivity appeal = open(detail, R.id.btn_deposit_appeal, AppealActivity.class);
		View send = appeal.findViewById(R.id.btn_commit);
		type(appeal, R.id.edit_appeal_input, "到账金额不对");
		click(appeal, R.id.btn_commit);
		waitFor(send::isEnabled); // freed by the server's answer
		type(appeal, R.id.edit_appeal_input, "请尽快处理"); // one entry listed, no reply yet
		click(appeal, R.id.btn_commit);
		// A second send with one entry and no reply still goes through, making two tracks.
		waitFor(() -> server.tracks(1).size() == 2 && send.isEnabled());
		deadServer();
		type(appeal, R.id.edit_appeal_input, "还在吗");
		click(appeal, R.id.btn_commit);
		waitFor(() -> "发送失败，请重试！".equals(toast()));
		// The failed send adds no row and keeps the text for another try.
		assertEquals(2, ((ListView) appeal.findViewById(R.id.list_appeal_chat)).getCount());
		assertEquals("还在吗", text(appeal, R.id.edit_appeal_input));
		assertTrue(send.isEnabled());

		// Points the app back at the live server after deadServer.
		System.setProperty("mu.server", server.url());
		// 9 replies plus 2 messages make 11 tracks; the first page shows 10.
		for (int i = 0; i < 9; i++)
			server.replyAppeal(1, "回复" + i);
		AppealActivity again = open(detail, R.id.btn_deposit_appeal, AppealActivity.class);
		ListView chat = again.findViewById(R.id.list_appeal_chat);
		waitFor(() -> chat.getCount() >= 10);
		// The scroll listener is read by reflection so that onScroll can be called directly; two
		// calls before the answer must fetch the next page once, giving 11, not 12.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(chat, "mOnScrollListener");
		l.onScroll(chat, 0, 10, 10);
		l.onScroll(chat, 0, 10, 10); // again before the next page is back
		waitFor(() -> chat.getCount() >= 11);
		settle();
		assertEquals(11, chat.getCount());
	}

	@Test
	public void rewardPagesLoadOnceAndTheRecordTabsComeBackAfterARecreate() {
		server.state.encash.clear();
		// Eleven rewards this month give a 10-row page and then 1.
		for (int i = 0; i < 11; i++)
			server.addEncash(P1, 10, 1, 0);
		EncashActivity rewards = open(login(P1, PW), R.id.homeEncashBtn, EncashActivity.class);
		pickMonth(rewards, LocalDate.now());
		ListView list = rewards.findViewById(R.id.encashListView);
		waitFor(() -> list.getCount() == 10);
		scrollToEnd(list, 2);
		waitFor(() -> list.getCount() >= 11);
		settle();
		assertEquals(11, list.getCount());

		// With all of them drawn, the drawn list pages through them in tens too.
		for (BackendServer.Encash e : server.state.encash)
			e.enCashStatus = "DRAW";
		EncashRecordActivity records = open(rewards, R.id.btn_encash_records, EncashRecordActivity.class);
		records.getFragmentManager().executePendingTransactions();
		waitFor(() -> visibleList(records, R.id.encashAppealListView) != null && visibleList(records, R.id.encashAppealListView).getCount() == 10);
		ListView drawn = visibleList(records, R.id.encashAppealListView);
		scrollToEnd(drawn, 2);
		waitFor(() -> drawn.getCount() >= 11);
		settle();
		assertEquals(11, drawn.getCount());

		// A records screen built fresh and recreated still shows its first tab's rows.
		ActivityController<EncashRecordActivity> again = Robolectric.buildActivity(EncashRecordActivity.class).setup();
		again.recreate(); // e.g. on a turn of the screen
		assertTrue(firstRecord(again.get(), R.id.encashAppealListView).startsWith("MU"));
	}

	// ---- helpers ----

	/** Points the app at a port where no server listens. */
	void deadServer() {
		// Port 0 lets the system pick a free port; once stopped, its URL has nothing listening.
		BackendServer dead = BackendServer.start(0);
		dead.stop();
		System.setProperty("mu.server", dead.url());
	}

	UserCashActivity cashScreen() {
		AppStageActivity stage = login(P1, PW);
		// Selling needs a bank-verified user, so the cash screen opens only after verified 2 is
		// stored.
		waitFor(() -> BeanFactory.getBean(LocalStorage.class).getInt(stage.getString(R.string.preferences_verified), 0) == 2);
		return open(stage, R.id.homeCashBtn, UserCashActivity.class);
	}

	<T extends Activity> T open(Activity from, int id, Class<T> cls) {
		// Clicks and waits for the activity that the click starts.
		click(from, id);
		return waitForStart(cls);
	}

	<T extends Activity> T openRow(ListView list, int pos, Class<T> cls) {
		// Taps the row with its own view at pos, as a user's tap does.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return waitForStart(cls);
	}

	/** The user scrolls the list to its end and lets go, stops times in a row (before a page can come back). */
	void scrollToEnd(ListView list, int stops) {
		// setSelection and a layout of fixed size bring the last row on screen, so the listener
		// sees the end; each idle stop then asks for a page, and stops above 1 check that the page
		// loads only once.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.layout(0, 0, 480, 5000);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		for (int i = 0; i < stops; i++)
			l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the main looper for a moment, so that answers still under way come in. */
	void settle() {
		// waitFor keeps the looper running for half a second of wall time, so late answers land
		// before counting.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	void pickMonth(EncashActivity rewards, LocalDate day) {
		// The dialog's month is 0-based; pressing the positive button applies the pick.
		click(rewards, R.id.picker_encash_time);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	String firstRecord(EncashRecordActivity records, int listId) {
		// Pending fragment transactions are run first, so a tab switch is in place before the list
		// is searched.
		records.getFragmentManager().executePendingTransactions();
		waitFor(() -> visibleList(records, listId) != null && visibleList(records, listId).getCount() > 0);
		ListView l = visibleList(records, listId);
		return text(l.getAdapter().getView(0, null, l), R.id.text_encash_record_id);
	}

	static ListView visibleList(EncashRecordActivity records, int listId) {
		// Hidden fragments are skipped, so the id finds the list of the tab on show, or null if
		// there is none.
		for (android.app.Fragment f : records.getFragmentManager().getFragments())
			if (!f.isHidden() && f.getView() != null && f.getView().findViewById(listId) != null)
				return f.getView().findViewById(listId);
		return null;
	}

	void ledger(int bankType, int ctype, double offset, String time) {
		BackendServer.Ledger l = new BackendServer.Ledger();
		l.userId = server.user(P1).id;
		// bankType and ftype both take the given value.
		l.bankType = l.ftype = bankType;
		l.ctype = ctype;
		l.offset = offset;
		l.meno = "记录" + ctype;
		l.createTime = time;
		server.state.ledger.add(l);
	}

	BackendServer.Deposit deposit(int dealCode, String time, double cash) {
		BackendServer.Deposit d = new BackendServer.Deposit();
		// The id is one past the count, so ids are taken to run 1 to n with no gaps.
		d.id = server.state.deposits.size() + 1;
		d.userId = server.user(P1).id;
		d.dealCode = dealCode;
		d.cash = cash;
		d.bankName = "中国工商银行";
		d.bankNum = "6222021000123456781";
		d.dateTime = time;
		// An appeal start of tomorrow leaves new sales not yet appealable.
		d.appleadStartTime = LocalDateTime.now().plusDays(1).format(TS);
		server.state.deposits.add(d);
		return d;
	}

	/** Asks for phone's captcha of type and commits the one sent; wrongFirst commits another first (the code's message shows). */
	private void commitWithCaptcha(Activity form, String phone, String type, int field, boolean wrongFirst) {
		click(form, R.id.btn_require_captcha);
		waitFor(() -> server.smsCode(phone, type) != null);
		if (wrongFirst) {
			// The wrong code's message has to show before the real code is committed.
			type(form, field, wrong(server.smsCode(phone, type)));
			click(form, R.id.btn_commit);
			waitFor(() -> "您输入的验证码有误".equals(toast()));
		}
		type(form, field, server.smsCode(phone, type));
		click(form, R.id.btn_commit);
	}

	static String wrong(String code) {
		// Gives a six-digit code that always differs from the real one.
		return code.equals("000000") ? "111111" : "000000";
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void exchangeShowsFractionalRatesRefusesALonePointAndLoadsEachRecordPageOnce() {
		// Twelve conversions at 75% last month; with the header that is 13 rows, of which the
		// first page shows 11, the header plus 10.
		for (int i = 0; i < 12; i++) {
			BackendServer.Conversion c = new BackendServer.Conversion();
			c.userId = server.user(P1).id;
			c.c_time = LAST + "-10 10:00:" + (10 + i);
			c.convM = c.wasteCash = 4;
			c.rate = 0.75;
			server.state.conversions.add(c);
		}
		// A rate of 1.5 shows as 150%.
		server.state.settings.convRate = 1.5;
		UserMScoreActivity mscore = open(login(P1, PW), R.id.homeMScoreBtn, UserMScoreActivity.class);
		MScoreExchangeActivity ex = open(mscore, R.id.btn_mscore_exchange, MScoreExchangeActivity.class);
		waitFor(() -> text(ex, R.id.text_exchange_ratio).equals("150%"));
		type(ex, R.id.edit_exchange_amount, ".");
		type(ex, R.id.edit_captcha, "123456");
		click(ex, R.id.btn_commit);
		// A lone point counts as no amount and is refused before any call.
		assertEquals("请输入兑换数额", ((EditText) ex.findViewById(R.id.edit_exchange_amount)).getError().toString());
		ExchangeRecordActivity records = open(mscore, R.id.btn_mscore_exchange_record, ExchangeRecordActivity.class);
		ListView list = records.findViewById(R.id.list_exchange_record);
		waitFor(() -> list.getCount() == 11);
		assertEquals("75%", text(list.getAdapter().getView(1, null, list), R.id.text_excg_ratio));
		// Two stops before the answer must still add the last 2 rows once: 11 + 2 = 13.
		scrollToEnd(list, 2);
		waitFor(() -> list.getCount() >= 13);
		settle();
		assertEquals(13, list.getCount());
	}
}
