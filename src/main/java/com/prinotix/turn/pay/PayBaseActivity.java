/*
 * Routes a payment request held in a Payparam, chosen by its payType, either to an in-app Alipay
 * or WeChat screen or to the pay server to fetch a QR code URL. The static helpers build or fill
 * the Payparam and set its userId from the stored user's openId. They then either start a screen
 * with the Payparam as an Intent extra or post the form pairs from getPostParams. checkParmas is
 * the matching step a launched subclass runs to read that extra back and validate it. The static
 * PROJECT_NAME is shared state, overwritten by checkParmas and by each QR URL request, and server
 * calls turn a null response or exception into "" or false.
 */
package com.prinotix.turn.pay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.AliPayActivity;
import com.prinotix.turn.AppConfig;
import com.prinotix.turn.WeChatPayActivity;
import com.prinotix.turn.mywallet.RechargePreviewActivity;
import com.prinotix.turn.mywallet.ShowRechargeQRCodeActivity;
import com.prinotix.turn.util.ApiJsonHelper;
import com.prinotix.turn.util.ToastMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayBaseActivity extends FragmentActivity {
	
	/**
	 * Static, so a single value is shared by every instance and caller; it holds whichever project
	 * name checkParmas or getQRPayUrl set last.
	 */
	public static String PROJECT_NAME = "";

	/**
	 * Set only by checkParmas; stays null until it runs or when the Intent carries no Payparam.
	 */
	protected Payparam mPayparam;

	/**
	 * Must run before a subclass uses mPayparam. It fails if the Intent or its Payparam is missing
	 * or if Payparam.isOK rejects it, showing a toast saying the parameters are wrong first. Only
	 * on success is PROJECT_NAME updated.
	 */
	protected boolean checkParmas() {

		Intent intent = getIntent();
		if (intent != null)
			mPayparam = (Payparam) intent.getSerializableExtra(Payparam.KEY_PAPRAM);

		if (intent == null || mPayparam == null) {
			T("参数有误");
			return false;
		}

		if (!mPayparam.isOK()) {
			T("参数有误");
			return false;
		}
		
		PROJECT_NAME = mPayparam.getPayProjectName();
		
		return true;
	}

	/**
	 * Builds six form pairs keyed by PayConst names and leaves payType out, so the channel comes
	 * only from the action URL being posted to. The body pair uses Payparam.getBody, which falls
	 * back to subject when body is null.
	 */
	public static List<NameValuePair> getPostParams(Payparam param) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(PayConst.PAY_PARAM_SUBJECT, param.getSubject()));
		nameValuePairs.add(new BasicNameValuePair(PayConst.PAY_PARAM_BODY, param.getBody()));
		nameValuePairs.add(new BasicNameValuePair(PayConst.PAY_PARAM_PRICE, param.getPrice()));
		nameValuePairs.add(new BasicNameValuePair(PayConst.PAY_PARAM_TRADE_NO, param.getBusTradeNo()));
		nameValuePairs.add(new BasicNameValuePair(PayConst.PAY_PARAM_PROJECT_NAME, param.getPayProjectName()));
		nameValuePairs.add(new BasicNameValuePair(PayConst.PAY_PARAM_USERID, param.getUserId()));

		return nameValuePairs;
	}

	protected void T(String msg) {
		ToastMgr.builder.show(msg);
	}

	// test
	public static void testAli(Context context) {
		startAliPayActivity(context, "支付宝测试名称", "支付宝测试内容", "0.01", getOutTradeNo(), "jinriketang");
	}

	public static void testWeChat(Context context) {
		startWetChatActivity(context, "微信测试名称", "微信测试内容", "0.01", getOutTradeNo(), "jinriketang");
	}

	public static String testWeChatQR(Context context) {
		return getWechatQRPayUrl("微信QR测试名称", "微信测试内容", "0.01", getOutTradeNo(), "jinriketang","user111");
	}

	public static String testAliQR(Context context) {
		return getAliQRPayUrl("支付宝QR测试名称", "支付宝测试内容", "0.01", getOutTradeNo(), "jinriketang","user111");

	}

	/**
	 * 支付接口，返回url时表示调用二维码支付；返回空时表示调用原生界面支付流程。
	 */
	public static String payOrderNativeUI(Context context, Payparam param) {
		String url = "";

		// Overwrites any userId already on param; getUserInfo must return non-null here or the
		// call throws.
		String userId = DataAccessDao.getInstance().getUserInfo().getOpenId();
		param.setUserId(userId);

		// Types 0 and 1 start a screen with param as a Serializable extra and then return "".
		// Types 2 and 3 return the server's QR URL. Any other value, including the Payparam
		// default of -1, returns "".
		final int payType = param.getPayType();
		if (0 == payType) {
			Intent intent = new Intent(context, AliPayActivity.class);
			intent.putExtra(Payparam.KEY_PAPRAM, param);
			context.startActivity(intent);

		} else if (1 == payType) {
			Intent intent = new Intent(context, WeChatPayActivity.class);
			intent.putExtra(Payparam.KEY_PAPRAM, param);
			context.startActivity(intent);

		} else if (2 == payType) {
			return getWechatQRPayUrl(param.getSubject(), param.getBody(), param.getPrice(), param.getBusTradeNo(), param.getPayProjectName(), param.getUserId());
		} else if (3 == payType) {
			return getAliQRPayUrl(param.getSubject(), param.getBody(), param.getPrice(), param.getBusTradeNo(), param.getPayProjectName(), param.getUserId());
		} else {
			url = "";
		}

		return url;
	}
	
	/**
	 * Same dispatch as payOrderNativeUI, but screens are started through
	 * UIUtils.startLFTActivityNewTask. QR types 2 and 3 open ShowRechargeQRCodeActivity instead of
	 * fetching the URL here, so this returns "" in every branch.
	 */
	public static String startPay(Context context, Payparam param) {
		String url = "";

		String userId = DataAccessDao.getInstance().getUserInfo().getOpenId();
		param.setUserId(userId);

		final int payType = param.getPayType();
		if (0 == payType) {
			Intent intent = new Intent(context, AliPayActivity.class);
			intent.putExtra(Payparam.KEY_PAPRAM, param);
			UIUtils.startLFTActivityNewTask(context, intent);

		} else if (1 == payType) {
			Intent intent = new Intent(context, WeChatPayActivity.class);
			intent.putExtra(Payparam.KEY_PAPRAM, param);
			UIUtils.startLFTActivityNewTask(context, intent);

		} else if (2 == payType || 3 == payType) {
			// 扫码界面获取二维码链接并显示
			Intent intent = new Intent(context, ShowRechargeQRCodeActivity.class);
			// The QR screen receives param under RechargePreviewActivity's key, not
			// Payparam.KEY_PAPRAM.
			intent.putExtra(RechargePreviewActivity.EXTRA_PAYPARAM, param);
			UIUtils.startLFTActivityNewTask(context, intent);
		} else {
			url = "";
		}

		return url;
	}

	/**
	 * Builds a Payparam from the given fields, using subject when body is null, and starts
	 * AliPayActivity with context.startActivity. payType stays at its default of -1 because the
	 * target screen is fixed here.
	 */
	public static void startAliPayActivity(Context context, String subject, String body, String price, String busTradeNo, String payProjectName) {

		String userId = DataAccessDao.getInstance().getUserInfo().getOpenId();

		Payparam param = new Payparam();
		param.setSubject(subject);
		param.setBody((null != body) ? body : subject);
		param.setPrice(price);
		param.setBusTradeNo(busTradeNo);
		param.setPayProjectName(payProjectName);
		param.setUserId(userId);

		Intent intent = new Intent(context, AliPayActivity.class);
		intent.putExtra(Payparam.KEY_PAPRAM, param);
		context.startActivity(intent);
	}

	/**
	 * 生成订单号, 默认规则：MMddHHmmss,总长度为15位
	 */
	public static String getOutTradeNo() {
		// Ten date digits plus a five-digit random value in 10000..99999 give exactly 15
		// characters, so substring(0, 15) keeps all of them. For example, 5 March 14:07:09 with
		// 42817 gives 030514070942817. Two calls in the same second differ only in the random
		// part.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key += 10000 + r.nextInt(90000);
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Same as startAliPayActivity but starts WeChatPayActivity.
	 */
	public static void startWetChatActivity(Context context, String subject, String body, String price, String busTradeNo, String payProjectName) {

		String userId = DataAccessDao.getInstance().getUserInfo().getOpenId();

		Payparam param = new Payparam();
		param.setSubject(subject);
		param.setBody((null != body) ? body : subject);
		param.setPrice(price);
		param.setBusTradeNo(busTradeNo);
		param.setPayProjectName(payProjectName);
		param.setUserId(userId);

		Intent intent = new Intent(context, WeChatPayActivity.class);
		intent.putExtra(Payparam.KEY_PAPRAM, param);
		context.startActivity(intent);

	}
	
	public static String getWechatQRPayUrl(String subject, String body, String price, String busTradeNo, String payProjectName,String userId) {
		// The base is the dev server when AppConfig.USE_TEST_SERVER is set and the release server
		// otherwise; the WeChat QR action is appended to it.
		final String payUrl = String.format((AppConfig.USE_TEST_SERVER ? PayConst.PAY_SERVER_DEV : PayConst.PAY_SERVER_RELEASE) + PayConst.ACTION_WECHAT_QR);
		return getQRPayUrl(payUrl, subject, body, price, busTradeNo, payProjectName, userId);
	}

	/**
	 * Posts the form pairs to urlpay, re-serializes the response's results object and parses it as
	 * PayInfoQR to read codeUrl. A null response or any exception yields "", so callers cannot
	 * tell a network failure from a refused order.
	 */
	private static String getQRPayUrl(String urlpay, String subject, String body, String price, String busTradeNo, String payProjectName, String userId) {
		final Payparam param = new Payparam();
		param.setSubject(subject);
		param.setBody((null != body) ? body : subject);
		param.setBusTradeNo(busTradeNo);
		param.setPayProjectName(payProjectName);
		param.setPrice(price);
		param.setUserId(userId);
		
		// Set before the request, so it changes even when the request fails.
		PROJECT_NAME = payProjectName;

		try {
			final BaseResponse base = (BaseResponse) ApiJsonHelper.postBean(urlpay, getPostParams(param), BaseResponse.class);
			if (null != base) {
				// results must be a JSON object; any other type throws ClassCastException, which
				// is caught below and turned into "".
				final JSONObject results = (JSONObject) base.getResults();
				String jsonRet = results.toJSONString();
				PayInfoQR info = JSON.parseObject(jsonRet, PayInfoQR.class);
				return info.getCodeUrl();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 询问支付服务器订单是否已支付
	 */
	public static boolean isOrderPaid(String busTradeNo) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(PayConst.PAY_PARAM_TRADE_NO, busTradeNo));
		try {
			final BaseResponse base = (BaseResponse) ApiJsonHelper.postBean((AppConfig.USE_TEST_SERVER ? PayConst.PAY_SERVER_DEV : PayConst.PAY_SERVER_RELEASE) + PayConst.ACTION_ORDER_QUERY, nameValuePairs, BaseResponse.class);
			// Paid only when the response exists, reports success and its results equal
			// Boolean.TRUE exactly; a "true" string or any other value counts as unpaid.
			return null != base && base.isSuccess() && Boolean.TRUE.equals(base.getResults());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so a failed query reads as unpaid.
		return false;
	}

	public static String getAliQRPayUrl(String subject, String body, String price, String busTradeNo, String payProjectName, String userId) {
		// Same server choice as getWechatQRPayUrl, with the Alipay QR action appended.
		final String urlpay = String.format((AppConfig.USE_TEST_SERVER ? PayConst.PAY_SERVER_DEV : PayConst.PAY_SERVER_RELEASE) + PayConst.ACTION_ALI_QR);
		return getQRPayUrl(urlpay, subject, body, price, busTradeNo, payProjectName, userId);
	}

}
