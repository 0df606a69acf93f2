/*
 * Runs one network exchange per execution on a background thread, chosen by the first string
 * parameter: device-profile authentication (foreground or background), SMS-terms agreement, or
 * push registration and unregistration. setProfileData must run first because it fills the device
 * fields, server host and port that every send method reads; push registration also needs
 * setAdditionalC2dmInfo. Each branch opens a socket, builds a little-endian packet with
 * GVOutputPacket, frames it in flush or c2DmFlush, and parses the reply into GVInputPacket via
 * readPacket or readC2dmPacket before closing the socket. Results pass through shared fields
 * (ack_value, isSms, force_kill, exceptoinMessage, profileState, errorCode) that onPostExecute
 * turns into GvMessageManager message codes on the UI thread.
 */
package com.rentevo.lib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.rentevo.lib.downloader.GvDownloadHelper;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;

/**
 * The String parameters are the TYPE_* selectors; the result is always null, so outcomes are
 * reported only through fields read in onPostExecute and through GvMessageManager messages.
 */
public class GvProfileSender extends AsyncTask<String, String, String> {

	/**
	 * Push request and reply command ids; each reply id is its request id plus one, and
	 * readC2dmPacket accepts either reply.
	 */
	private static final int CS_REGISTER_AD = 7004;
	private static final int SC_REGISTER_AD = 7005;
	private static final int CS_UNREGISTER_AD = 7010;
	private static final int SC_UNREGISTER_AD = 7011;

	/**
	 * Byte offsets inside a received body: the 2-byte command sits at 0, so the first payload byte
	 * (the ack) is at 2.
	 */
	private static final int POS_COMMAND = 0;
	private static final int POS_ACK = 2;

	/**
	 * Ack codes; ACK_ERROR doubles as an errorCode that showNetError1 maps to an
	 * authentication-error text, and ACK_OK is the only value that makes an exception-message
	 * reply succeed.
	 */
	private static final int ACK_OK = 1;
	private static final int ACK_ERROR = -1;
	private static final int ACK_DB_ERROR = -2;
	private static final int ACK_AUTH_FAIL = -3;

	/**
	 * Authentication command pairs; as with the push ids, every server reply code is its request
	 * code plus one, e.g. 276 answered by 277.
	 */
	private static final int AU_CS_GET_EXCEPTION_MESSAGE = 1280;
	private static final int AU_SC_GET_EXCEPTION_MESSAGE = 1281;

	private static final int AU_CS_SMS_AGREE_V2 = 514;
	private static final int AU_SC_SMS_AGREE_V2 = 515;

	private static final int AU_CS_APP_AUTH_V9 = 276;
	private static final int AU_SC_APP_AUTH_V9 = 277;

	/**
	 * Ports chosen in setProfileData: server type 0 uses the AWS set and any other type the IDC
	 * set, and within a set company 1, 2, 3 picks the SKT, KT, LGT port, anything else the plain
	 * port.
	 */
	private static final int IDC_SERVER_AD_PORT = 11041;
	private static final int IDC_SERVER_AD_KT_PORT = 11042;
	private static final int IDC_SERVER_AD_LGT_PORT = 11043;
	private static final int IDC_SERVER_AD_SKT_PORT = 11044;

	private static final int AWS_SERVER_AD_PORT = 26381;
	private static final int AWS_SERVER_AD_KT_PORT = 26382;
	private static final int AWS_SERVER_AD_LGT_PORT = 26383;
	private static final int AWS_SERVER_AD_SKT_PORT = 26384;

	/**
	 * Local error codes stored in errorCode and turned into user text by showNetError1: -99 no
	 * active network, -999 socket timeout, -9999 any other network exception.
	 */
	private static final int ERROR_NET_TIMEOUT = -999;
	private static final int ERROR_NET = -9999;
	private static final int ERROR_NET_NOT_AVAILABLE = -99;

	/**
	 * Values accepted in params[0] by doInBackground; any other value makes the task do nothing
	 * but log.
	 */
	public static final String TYPE_AUTHENTICATION = "0";
	public static final String TYPE_SMS_AGREE = "1";
	public static final String TYPE_AUTHENTICATION_BACKGROUND = "2";
	public static final String TYPE_C2DM_REGISTER_BACKGROUND = "3";
	public static final String TYPE_C2DM_UNREGISTER_BACKGROUND = "4";

	/**
	 * Device and app fields sent in the profile packet; all are filled by setProfileData and some
	 * are overwritten by setAdditionalC2dmInfo.
	 */
	private int gid;
	private String phone_number;
	private String uuid;
	private String device_id;
	private byte company;
	private byte sale_cd;
	private String app_ver;
	private String phone_model;
	/**
	 * Only an initial value; setProfileData replaces it with GvUtils.getOsVersion.
	 */
	private String device_os_ver = "AD OS_" + Build.VERSION.SDK_INT;
	private String language;
	private byte is_rooting = 0;
	private String carrier;
	private String gmt;
	private byte force_kill;
	private byte accept_terms;

	/**
	 * Fixed byte widths used with writeString(str, len): shorter values are zero-padded and longer
	 * ones cut to this many bytes, so the profile packet has a constant size.
	 */
	private static final int SIZE_OF_PHONE_NUMBER = 64;
	private static final int SIZE_OF_UUID = 64;
	private static final int SIZE_OF_DEVICE_ID = 64;
	private static final int SIZE_OF_APP_VERSION = 10;
	private static final int SIZE_OF_PHONE_MODEL = 30;
	private static final int SIZE_OF_OS_VERSION = 10;
	private static final int SIZE_OF_LANGUAGE = 10;
	private static final int SIZE_OF_LOCALE = 10;
	private static final int SIZE_OF_CARRIER = 20;
	private static final int SIZE_OF_GMT = 20;
	private static final int SIZE_OF_RESERVED = 20;

	private static final int SIZE_OF_SERVER_ADDR = 16;

	/**
	 * Static, so one array is shared by every instance; it holds a serialized packet only between
	 * toByteArray and the socket write in flush or c2DmFlush, and is nulled before and after.
	 */
	private static byte[] buffer;

	/**
	 * Ack from the latest reply; readPacket and readC2dmPacket overwrite it, and values of -50 or
	 * lower send the profile flows into the exception-message request.
	 */
	private int ack_value;
	private DataInputStream dataInputStream;
	private DataOutputStream dataOutputStream;
	/**
	 * Text taken from the exception-message reply; passed with message 10 or 11 in onPostExecute.
	 */
	private String exceptoinMessage;
	private String locale;
	private GVInputPacket inputPacket;

	private GVOutputPacket outputPacket;

	private String reserved;

	/**
	 * Null means no connection; every open method connects only when it is null, and
	 * closeTCPConnection resets it so the next open reconnects.
	 */
	private Socket socketConnection;

	/**
	 * Host value passed through GvSecurity.getIMEISV before DNS resolution in the open methods.
	 */
	private String ServerIP;
	private int ServerPort;

	private String C2dmServerIP;
	private int C2dmServerPort = 33444;

	private Context mContext;

	/**
	 * Which flow ran: 0 foreground authentication, 1 SMS agreement, 2 background authentication, 3
	 * exception message received; onPostExecute branches on 0, 1 and 3 only.
	 */
	private int profileState;

	/**
	 * Package-private error code read by showNetError1; it keeps the last value set, so it must be
	 * assigned before each showNetError1 call.
	 */
	int errorCode;

	/**
	 * Starts as "NONE", which passes the null check in the push send methods;
	 * setAdditionalC2dmInfo replaces it.
	 */
	String registrationId = "NONE";
	private String macAddress;

	/**
	 * Byte at offset 3 of a positive authentication reply; in onPostExecute 0 selects message 14
	 * and any other value message 18.
	 */
	private int isSms;
	private Handler mHandler;

	/**
	 * new Handler() binds to the constructing thread's Looper, so the task must be created on a
	 * thread that has one, such as the main thread.
	 */
	public GvProfileSender() {
		socketConnection = null;
		mHandler = new Handler();
	}

	/**
	 * Collects device data and chooses the authentication host, push host and port; it also shows
	 * a Toast when the test server is selected, so it must be called on a thread with a Looper
	 * before execute.
	 */
	public void setProfileData(Context _context) {

		mContext = _context;

		{
			phone_number = GvUtils.getPhoneNumber(_context);
			uuid = GvUtils.getAndroidID(_context);
			device_id = GvUtils.getDeviceID(_context);
			carrier = GvUtils.getCarrierName(_context);
			gmt = GvUtils.getTimeZone(_context);
			language = GvUtils.getLanguage(_context);
			phone_model = GvUtils.getPhoneModel();
			device_os_ver = GvUtils.getOsVersion();

			gid = GvProfileData.getGid();

			company = GvProfileData.getCompany();
			sale_cd = GvProfileData.getSale_cd();
			app_ver = GvProfileData.getApp_ver();
			is_rooting = GvProfileData.getIs_rooting();
			// With authentication disabled the terms flag is sent as 0 whatever the stored
			// acceptance is.
			if (GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH)) {
				accept_terms = 0;
			} else {
				accept_terms = (byte) GvProfileData.isTermsAccepted(_context);
			}

			locale = "0";

			// Converts bytes to MiB by dividing by 1048576 (1024 × 1024); for example
			// 3,221,225,472 free bytes give 3072.
			int SdSize = (int) (GvDownloadHelper.shared().getAvailableExteranlMemorySize() / 1048576.0f);
			int sysSize = (int) (GvDownloadHelper.shared().getAvailableInternalMemorySize() / 1048576.0f);

			// Builds "<mounted 1 or 0>-<internal MiB>/<external MiB>"; with a mounted card, 3072
			// internal and 15000 external this is "1-3072/15000", and appending the version gives
			// "1-3072/15000/v219", 17 bytes, within the 20-byte SIZE_OF_RESERVED slot that
			// truncates anything longer.
			if (GvDownloadHelper.shared().isExternalStroageMouted()) {
				reserved = "1-" + sysSize + "/" + SdSize;
			} else {
				reserved = "0-" + sysSize + "/" + SdSize;
			}

			String ver = "v2.1.9".replace(".", "");
			reserved += "/" + ver;

			// Test and live servers differ only in which GvProfileData host value is passed
			// through GvSecurity.getNetAlive; the port rule is the same in both, e.g. live, server
			// type 1, company 2 gives IDC_SERVER_AD_KT_PORT 11042.
			if (GvProfileData.isTestServer()) {
				if (GvProfileData.getServerType() == 0) {

					ServerIP = GvSecurity.getNetAlive(GvProfileData.aAuthT);

					switch (GvProfileData.getCompany()) {
					case 1:
						ServerPort = AWS_SERVER_AD_SKT_PORT;
						break;
					case 2:
						ServerPort = AWS_SERVER_AD_KT_PORT;
						break;
					case 3:
						ServerPort = AWS_SERVER_AD_LGT_PORT;
						break;
					default:
						ServerPort = AWS_SERVER_AD_PORT;
						break;
					}

				} else {

					ServerIP = GvSecurity.getNetAlive(GvProfileData.iAuthT);

					switch (GvProfileData.getCompany()) {
					case 1:
						ServerPort = IDC_SERVER_AD_SKT_PORT;
						break;
					case 2:
						ServerPort = IDC_SERVER_AD_KT_PORT;
						break;
					case 3:
						ServerPort = IDC_SERVER_AD_LGT_PORT;
						break;
					default:
						ServerPort = IDC_SERVER_AD_PORT;
						break;
					}

				}

				// Test Server IP
				C2dmServerIP = GvSecurity.getNetAlive(GvProfileData.tdmData);

				// Warning Toast shown only for the test server, placed at the top, 150 px down;
				// circle mode 1 swaps in a longer text.
				String msg = "!!Warning!!\n IT IS TEST SERVER!!";
				if (GvProfileData.getCircleMode() == 1) {
					msg = "!!Warning!!\n Only For Naver Line\nIT IS TEST SERVER!!";
				}

				Toast toast = Toast.makeText(_context, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);

				toast.show();
			}
			// Live Server
			else {
				// Live server: host chosen by server type, then the push host, then the same
				// company-to-port mapping as the test branch.
				if (GvProfileData.getServerType() == 0) {
					ServerIP = GvSecurity.getNetAlive(GvProfileData.aAuthR);
				} else {
					ServerIP = GvSecurity.getNetAlive(GvProfileData.iAuthR);
				}

				// Live Server IP
				C2dmServerIP = GvSecurity.getNetAlive(GvProfileData.rdmData);

				if (GvProfileData.getServerType() == 0) {

					switch (GvProfileData.getCompany()) {
					case 1:
						ServerPort = AWS_SERVER_AD_SKT_PORT;
						break;
					case 2:
						ServerPort = AWS_SERVER_AD_KT_PORT;
						break;
					case 3:
						ServerPort = AWS_SERVER_AD_LGT_PORT;
						break;
					default:
						ServerPort = AWS_SERVER_AD_PORT;
						break;
					}

				} else {

					switch (GvProfileData.getCompany()) {
					case 1:
						ServerPort = IDC_SERVER_AD_SKT_PORT;
						break;
					case 2:
						ServerPort = IDC_SERVER_AD_KT_PORT;
						break;
					case 3:
						ServerPort = IDC_SERVER_AD_LGT_PORT;
						break;
					default:
						ServerPort = IDC_SERVER_AD_PORT;
						break;
					}

				}

			}

		}

	}

	/**
	 * Runs on the worker thread; params must hold at least one non-null element, since params[0]
	 * is dereferenced in every branch.
	 */
	@Override
	protected String doInBackground(String... params) {

		GvUtils.log("=========================");
		GvUtils.log("|Start doInBackground() ");
		GvUtils.log("=========================");
		// Message 6 is sent at the start of every run, before the network check.
		GvMessageManager.shared().sendMessage(6, null, 0, 0);

		// -1 means no connected network; otherwise the ConnectivityManager type, where mobile is
		// 0, hence the >= 0 checks below.
		int netType = isNetAvailable();

		GvUtils.log("=========================");
		GvUtils.log("|isNetAvailable ");
		GvUtils.log("|netType = " + netType);
		GvUtils.log("=========================");

		// The first two branches form an else-if chain and the last three are separate ifs, but
		// because params[0] equals at most one TYPE_* value, at most one branch runs.
		if (params[0].equals(TYPE_AUTHENTICATION)) {
			GvMessageManager.shared().sendMessage(13, null, 0, 0);

			// A saved profile skips the exchange; profileState stays 0 and ack_value 0, so
			// onPostExecute sends only message 7.
			if (!GvProfileData.isProfileSaved(mContext)) {
				if (netType >= 0) {
					if (openTCPConnection()) {
						// Set before sending because sendPutProfile may change it to 3 when the
						// server asks for an exception message.
						profileState = 0;
						sendPutProfile();
					}

					// Runs even when opening failed, so streams and socket are always reset before
					// the task ends.
					closeTCPConnection();
				} else {
					errorCode = ERROR_NET_NOT_AVAILABLE;

					showNetError1();
				}
			}
		} else if (params[0].equals(TYPE_SMS_AGREE)) {

			GvUtils.log("=========================");
			GvUtils.log("|SMS Agree ");
			GvUtils.log("=========================");

			GvMessageManager.shared().sendMessage(15, null, 0, 0);
			if (netType >= 0) {
				if (openTCPConnection()) {

					profileState = 1;
					sendPutSmsAgree();

				}

				closeTCPConnection();
			} else {
				errorCode = ERROR_NET_NOT_AVAILABLE;
				showNetError1();
			}
		}

		if (params[0].equals(TYPE_AUTHENTICATION_BACKGROUND)) {
			GvUtils.log("=========================");
			GvUtils.log("|TYPE_AUTHENTICATION_BACKGROUND ");
			GvUtils.log("=========================");
			// Background authentication sends 7 and 13 up front; its open and send methods post no
			// error messages, though the no-network case below still calls showNetError1.
			GvMessageManager.shared().sendMessage(7, null, 0, 0);

			GvMessageManager.shared().sendMessage(13, null, 0, 0);

			if (!GvProfileData.isProfileSaved(mContext)) {
				if (netType >= 0) {
					if (openTCPConnectionBackground()) {
						profileState = 2;
						sendPutProfileBackground();
					}

					closeTCPConnection();
				} else {
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}
			}
		}

		// Push flows record errors only in errorCode and never call showNetError1.
		if (params[0].equals(TYPE_C2DM_REGISTER_BACKGROUND)) {
			GvUtils.log("=========================");
			GvUtils.log("|C2DM ProfielSender TYPE_C2DM_REGISTER_BACKGROUND ");
			GvUtils.log("=========================");

			if (netType >= 0) {
				if (openTCPConnectionForC2DM()) {
					sendPutRegistration();
				}

				closeTCPConnection();
			} else {
				errorCode = ERROR_NET_NOT_AVAILABLE;
			}
		}

		if (params[0].equals(TYPE_C2DM_UNREGISTER_BACKGROUND)) {
			GvUtils.log("=========================");
			GvUtils.log("|C2DM ProfielSender TYPE_C2DM_UNREGISTER_BACKGROUND ");
			GvUtils.log("=========================");

			if (netType >= 0) {
				if (openTCPConnectionForC2DM()) {
					sendPutUnregistration();
				}

				closeTCPConnection();
			} else {
				errorCode = ERROR_NET_NOT_AVAILABLE;
			}

		}

		GvUtils.log("=========================");
		GvUtils.log("|End doInBackground() ");
		GvUtils.log("=========================");

		return null;
	}

	protected void onProgressUpdate(Integer... progress) {

	}

	/**
	 * Runs on the UI thread after doInBackground and always sends message 7 first; the branches
	 * then read the fields left by the send methods, and profileState 2 gets no further message.
	 */
	@Override
	protected void onPostExecute(String result) {
		GvUtils.log("[ProfileData][DEBUG] onPostExecute ###################");
		GvUtils.log("profileState " + profileState);
		GvUtils.log("ack_value " + ack_value);
		GvMessageManager.shared().sendMessage(7, null, 0, 0);
		if (profileState == 0) {
			if (ack_value > 0) {

				// With the SMS option disabled isSms is forced to -1, which selects message 18
				// below.
				if (GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH_SMS)) {
					isSms = -1;
				}

				if (isSms == 0) {
					GvMessageManager.shared().sendMessage(14, null, 0, 0);
				} else {
					GvMessageManager.shared().sendMessage(18, null, 0, 0);
				}
			}
		} else if (profileState == 1) {

			// SMS agreement always reports 18, even if the exchange failed.
			GvMessageManager.shared().sendMessage(18, null, 0, 0);

		} else if (profileState == 3) {

			GvUtils.log("+-------------------------------");
			GvUtils.log("| onPostExecute\t\tprofileState==3 ");
			GvUtils.log("| ack_value\t\t " + ack_value);
			GvUtils.log("| force_kill\t " + force_kill);
			GvUtils.log("+-------------------------------");

			// Here ack_value is the ack of the exception-message reply, since readPacket overwrote
			// the original negative ack; force_kill 0 selects message 11, any other value message
			// 10.
			if (ack_value > 0) {
				if (force_kill == 0) {
					GvMessageManager.shared().sendMessage(11, exceptoinMessage, 0, 0);
				} else {

					GvMessageManager.shared().sendMessage(10, exceptoinMessage, 0, 0);
				}
			} else {
				GvMessageManager.shared().sendMessage(12,
						"인증에러 발생\n" + "다음에 시도하세요", 0, 0);
			}

		}
	}

	/**
	 * Returns the active network's type or -1; getActiveNetworkInfo returns null when there is no
	 * default network, which is why null is checked before isConnected.
	 */
	private int isNetAvailable() {
		boolean _reachable = false;

		ConnectivityManager conn_manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();

		if (network_info != null && network_info.isConnected()) {
			_reachable = true;
		}

		return (_reachable) ? network_info.getType() : -1;
	}

	/**
	 * Connects only when no socket exists; an existing socket is reused and true returned.
	 * setSoTimeout makes each blocking read give up after 50 seconds with SocketTimeoutException,
	 * while the connect itself uses the platform's default timeout.
	 */
	public boolean openTCPConnection() {
		boolean isOK = true;
		if (socketConnection == null) {
			try {

				GvUtils.log("=========================");
				GvUtils.log("|openTCPConnection ");
				GvUtils.log("=========================");
				InetAddress serverAddr = InetAddress.getByName(GvSecurity.getIMEISV(ServerIP));

				socketConnection = new Socket(serverAddr, ServerPort);

				socketConnection.setSoTimeout(50000);

				if (socketConnection != null)
					GvUtils.log("[ProfileData][DEBUG] openTCPConnection Connected");
				else {
					isOK = false;
				}

			} catch (SocketTimeoutException e) {
				e.printStackTrace();

				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				showNetError1();
				GvUtils.log("[ProfileData][DEBUG] SocketTimeout openTCPConnection Failed");
				isOK = false;

			} catch (Exception e) {
				e.printStackTrace();

				closeTCPConnection();
				errorCode = ERROR_NET;
				showNetError1();
				GvUtils.log("[ProfileData][DEBUG] Exception openTCPConnection Failed");
				isOK = false;
			}
		}

		return isOK;
	}

	/**
	 * Builds the authentication packet: 2-byte command 276, 4-byte gid, then fixed-width fields,
	 * 332 bytes before framing (2+4+64×3+1+1+10+30+10+1+10+1+10+20+20+20). The reply is read on
	 * the same socket, and on a low ack the exception message is fetched before the caller closes
	 * it.
	 */
	public boolean sendPutProfile() {
		boolean isOK = false;

		try {
			outputPacket = new GVOutputPacket();

			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			outputPacket.initCommand(AU_CS_APP_AUTH_V9);
			outputPacket.writeInt(gid); // games app id.
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(device_id, SIZE_OF_DEVICE_ID);
			outputPacket.writeByte(company);
			outputPacket.writeByte(sale_cd);
			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);

			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(device_os_ver, SIZE_OF_OS_VERSION);
			outputPacket.writeByte(is_rooting);
			outputPacket.writeString(language, SIZE_OF_LANGUAGE);
			outputPacket.writeByte(accept_terms);

			outputPacket.writeString(locale, SIZE_OF_LOCALE);
			outputPacket.writeString(carrier, SIZE_OF_CARRIER);
			outputPacket.writeString(gmt, SIZE_OF_GMT);
			outputPacket.writeString(reserved, SIZE_OF_RESERVED);

			buffer = null;

			flush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream(socketConnection.getInputStream());

			// Success saves the profile status, which the callers check through
			// GvProfileData.isProfileSaved before sending again.
			isOK = readPacket();

			if (isOK) {
				saveProfileStatus();

			} else {

				// Acks of -50 or below are not shown as errors; they switch the state to 3 and
				// fetch a server message whose result onPostExecute reports instead.
				if (ack_value <= -50) {

					GvUtils.log("=========================");
					GvUtils.log("| AU_SC_APP_AUTH_V8 exception -50");
					GvUtils.log("=========================");

					profileState = 3;

					sendPutExceptinMessage();

				} else {
					errorCode = ACK_ERROR;

					showNetError1();

				}

			}

		} catch (Exception e) {
			e.printStackTrace();

			errorCode = ERROR_NET;

			showNetError1();
		}

		return isOK;
	}

	/**
	 * SMS agreement packet, 84 bytes before framing: command 514, phone number in 12 bytes rather
	 * than SIZE_OF_PHONE_NUMBER, gid, then sale_cd before company (the reverse of the profile
	 * packet), then the 64-byte uuid. Returns true whenever no exception is thrown, whatever the
	 * reply said.
	 */
	public boolean sendPutSmsAgree() {

		boolean isOK = false;

		try {

			outputPacket = new GVOutputPacket();

			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			outputPacket.initCommand(AU_CS_SMS_AGREE_V2);
			outputPacket.writeString(phone_number, 12);
			outputPacket.writeInt(gid);
			outputPacket.writeByte(sale_cd);
			outputPacket.writeByte(company);
			outputPacket.writeString(uuid, SIZE_OF_UUID);

			buffer = null;

			flush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream(socketConnection.getInputStream());

			if (readPacket()) {
				saveProfileStatus();
			}

			isOK = true;

		} catch (Exception e) {
			e.printStackTrace();

			errorCode = ERROR_NET;

			showNetError1();

		}

		return isOK;
	}

	/**
	 * Sends command 1280 with ack_value cut to one byte, e.g. an ack of -60 goes out as 0xC4.
	 * readPacket then stores force_kill and exceptoinMessage and overwrites ack_value with the
	 * reply's ack, which onPostExecute reads in state 3.
	 */
	public boolean sendPutExceptinMessage() {

		GvUtils.log("[ProfileData][DEBUG] sendPutExceptinMessage ##############");

		boolean isOK = false;

		try {
			outputPacket = new GVOutputPacket();

			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			outputPacket.initCommand(AU_CS_GET_EXCEPTION_MESSAGE);
			outputPacket.writeByte((byte) ack_value);
			buffer = null;

			GvUtils.log("+-------------------------------");
			GvUtils.log("|\tSend AU_CS_GET_EXCEPTION_MESSAGE\t ");
			GvUtils.log("|\texcept_ack\t " + ack_value);
			GvUtils.log("+-------------------------------");

			flush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream(socketConnection.getInputStream());

			if (!readPacket()) {
				errorCode = ACK_ERROR;
			}

			isOK = true;

		} catch (Exception e) {
			e.printStackTrace();

			errorCode = ERROR_NET;
		}

		return isOK;
	}

	/**
	 * Same connection logic as openTCPConnection, but failures only close and return false: no
	 * errorCode is set and no message is posted.
	 */
	public boolean openTCPConnectionBackground() {
		boolean isOK = true;

		if (socketConnection == null) {
			try {
				GvUtils.log("=========================");
				GvUtils.log("|openTCPConnectionBack ");
				GvUtils.log("=========================");
				InetAddress serverAddr = InetAddress.getByName(GvSecurity.getIMEISV(ServerIP));
				socketConnection = new Socket(serverAddr, ServerPort);

				socketConnection.setSoTimeout(50000);

				if (socketConnection != null)
					GvUtils.log("[ProfileData][DEBUG] openTCPConnection Connected");
				else {
					isOK = false;
				}

			} catch (SocketTimeoutException e) {
				e.printStackTrace();

				closeTCPConnection();
				isOK = false;

			} catch (Exception e) {
				e.printStackTrace();

				closeTCPConnection();

				isOK = false;
			}
		}

		return isOK;
	}

	/**
	 * Same 332-byte packet as sendPutProfile, logged field by field; unlike the foreground path, a
	 * plain failure only sets errorCode, and isOK is true only after a successful reply.
	 */
	public boolean sendPutProfileBackground() {
		boolean isOK = false;

		try {
			outputPacket = new GVOutputPacket();

			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			outputPacket.initCommand(AU_CS_APP_AUTH_V9);
			outputPacket.writeInt(gid); // games app id.
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(device_id, SIZE_OF_DEVICE_ID);
			outputPacket.writeByte(company);
			outputPacket.writeByte(sale_cd);
			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);

			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(device_os_ver, SIZE_OF_OS_VERSION);
			outputPacket.writeByte(is_rooting);
			outputPacket.writeString(language, SIZE_OF_LANGUAGE);
			outputPacket.writeByte(accept_terms);

			outputPacket.writeString(locale, SIZE_OF_LOCALE);
			outputPacket.writeString(carrier, SIZE_OF_CARRIER);
			outputPacket.writeString(gmt, SIZE_OF_GMT);
			outputPacket.writeString(reserved, SIZE_OF_RESERVED);

			GvUtils.log("=========================");
			GvUtils.log("|sendPutProfile V9");
			GvUtils.log("|gid = " + gid);
			GvUtils.log("|phone_number = " + phone_number);
			GvUtils.log("|uuid = " + uuid);
			GvUtils.log("|device_id = " + device_id);
			GvUtils.log("|company = " + company);
			GvUtils.log("|sale_cd = " + sale_cd);
			GvUtils.log("|app_ver = " + app_ver);
			GvUtils.log("|phone_model = " + phone_model);
			GvUtils.log("|device_os_ver = " + device_os_ver);
			GvUtils.log("|language = " + language);
			GvUtils.log("|accept_terms = " + accept_terms);
			GvUtils.log("|locale = " + locale);
			GvUtils.log("|carrier = " + carrier);
			GvUtils.log("|gmt = " + gmt);
			GvUtils.log("|reserved = " + reserved);
			GvUtils.log("=========================");

			buffer = null;

			flush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream(socketConnection.getInputStream());

			if (readPacket()) {

				saveProfileStatus();
				isOK = true;
			} else {

				if (ack_value <= -50) {

					GvUtils.log("=========================");
					GvUtils.log("| AU_SC_APP_AUTH_V8 2 exception -50");
					GvUtils.log("=========================");

					profileState = 3;

					sendPutExceptinMessage();

				} else {
					errorCode = ACK_ERROR;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

			errorCode = ERROR_NET;
		}

		return isOK;
	}

	/**
	 * Frames the pending packet in one of two formats and writes it. Any exception is swallowed
	 * here, so a failed write shows up only when the following readPacket fails or times out.
	 */
	public void flush() {
		try {
			buffer = outputPacket.toByteArray();
			outputPacket.reset();

			if (GvProfileData.isUsingNetworkEncryption()) {
				GvUtils.log("| Encrypt Flush ======");
				int length;
				// The head counts 4 and the tail adds 4 more, 8 in all: 1 start byte, 2 length
				// bytes, 2 command bytes and 3 end bytes.
				int headDataSize = 4;
				length = buffer.length;

				// Only the body after the 2 command bytes is encoded; the command itself goes out
				// unencoded in the header.
				byte[] bodyData = new byte[length - 2];

				System.arraycopy(buffer, 2, bodyData, 0, buffer.length - 2);
				String enStr = Base64Nexus2.encode(bodyData);
				byte[] enStrBodyData = enStr.getBytes();

				// For example a 444-byte encoded body gives a 452-byte frame whose length bytes
				// are 0xBC 0x01.
				length = enStrBodyData.length + headDataSize + 4;

				// 0x02, body length (LE), command, encoded body, 0x03 0x03 0x04
				byte[] outputData = new byte[length];
				int curIndex = 0;
				outputData[curIndex++] = (byte) 2;
				outputData[curIndex++] = (byte) (enStrBodyData.length >>> 0 & 0xFF);
				outputData[curIndex++] = (byte) (enStrBodyData.length >>> 8 & 0xFF);
				outputData[curIndex++] = (byte) buffer[0];
				outputData[curIndex++] = (byte) buffer[1];
				System.arraycopy(enStrBodyData, 0, outputData, curIndex, enStrBodyData.length);
				curIndex += enStrBodyData.length;
				outputData[curIndex++] = (byte) 3;
				outputData[curIndex++] = (byte) 3;
				outputData[curIndex++] = (byte) 4;

				dataOutputStream.write(outputData, 0, length);
				dataOutputStream.flush();
				buffer = null;
			} else {
				// Plain frame: a little-endian 2-byte length that includes itself, e.g. the
				// 332-byte profile body becomes 334 = 0x014E, sent as 0x4E 0x01. Only 16 bits are
				// kept, so a body over 65533 bytes would wrap.
				int length = buffer.length + 2;
				byte[] outputData = new byte[length];
				outputData[0] = (byte) (length >>> 0 & 0xFF);
				outputData[1] = (byte) (length >>> 8 & 0xFF);
				System.arraycopy(buffer, 0, outputData, 2, buffer.length);

				dataOutputStream.write(outputData, 0, length);
				dataOutputStream.flush();
				buffer = null;

			}

		} catch (Exception e) {

		}
	}

	/**
	 * Reads one length-prefixed reply and interprets it by command, setting ack_value, isSms,
	 * force_kill or exceptoinMessage as it goes. Returns true only for a positive authentication
	 * ack, any SMS-agreement reply, or an exception reply with ack 1; an unknown command returns
	 * false.
	 */
	private boolean readPacket() {

		try {

			// Polls every 200 ms until the input stream exists; callers create it before calling,
			// so normally this does not wait.
			while (dataInputStream == null) {
				Thread.sleep(200);
			}

			int len = 0;
			int headDataSize = 2;

			byte[] readTemp = new byte[1024];

			// Only the first 2 bytes of readTemp are used; readFully blocks until they arrive, the
			// stream ends (EOFException) or the socket timeout fires.
			dataInputStream.readFully(readTemp, 0, len += headDataSize);

			int lowByte = readTemp[0];
			int highByte = readTemp[1];

			// Little-endian length including these 2 bytes, e.g. 0x07 0x00 gives 7 and a 5-byte
			// body; a length below 2 makes the array size negative and lands in the catch below.
			int length = (((lowByte & 0xff) << 0) | ((highByte & 0xff) << 8));

			byte[] data = new byte[length - headDataSize];
			for (int i = 0; i < data.length; i++) {
				data[i] = 0;
			}

			dataInputStream.readFully(data, 0, (length - headDataSize));

			inputPacket = new GVInputPacket(data);

			// Command is a little-endian short at body offset 0, e.g. bytes 0x15 0x01 give 277.
			int command = inputPacket.readShort(POS_COMMAND);

			boolean isOK = false;

			GvUtils.log("=========================");
			GvUtils.log("|readPacket() ");
			GvUtils.log("|command = " + command);
			GvUtils.log("=========================");

			if (command == AU_SC_APP_AUTH_V9) {
				ack_value = inputPacket.readByte(POS_ACK);

				if (ack_value > 0) {
					int pos = POS_ACK + 1;
					isSms = inputPacket.readByte(pos);

					GvUtils.log("=========================");
					GvUtils.log("| AU_SC_APP_AUTH_V9 ");
					GvUtils.log("| isSms = " + isSms);
					GvUtils.log("=========================");
					isOK = true;
				}

				else {
					isOK = false;
				}

			}else if (command == AU_SC_SMS_AGREE_V2) {

				GvUtils.log("=========================");
				GvUtils.log("|AU_SC_SMS_AGREE ");
				GvUtils.log("|ack_value = " + ack_value);
				GvUtils.log("=========================");

				isOK = true;

			}

			else if (command == AU_SC_GET_EXCEPTION_MESSAGE) {
				ack_value = inputPacket.readByte(POS_ACK);

				GvUtils.log("=========================");
				GvUtils.log("| AU_SC_GET_EXCEPTION_MESSAGE 500 ");
				GvUtils.log("| ack_value = " + ack_value);

				if (ack_value == ACK_OK) {

					int pos = POS_ACK + 1;

					force_kill = inputPacket.readByte(pos);

					// The message is read from offset 0 for 504 bytes and trimmed, so the body
					// must be at least 504 bytes; a shorter one leaves readString with null, and
					// the trim throws into the catch below, returning false.
					exceptoinMessage = inputPacket.readString(0, 504);

					GvUtils.log("| AU_SC_GET_EXCEPTION_MESSAGE ");
					GvUtils.log("| force_kill = " + force_kill);
					GvUtils.log("| exceptoinMessage = " + exceptoinMessage);
					isOK = true;
				} else {
					isOK = false;
				}

				GvUtils.log("=========================");

			}

			return isOK;

		} catch (Exception e) {
			e.printStackTrace();

			GvUtils.log("readPacket() : Exception " + e.toString());
			errorCode = ERROR_NET;

			showNetError1();
		}

		return false;
	}

	/**
	 * Closes output, input, then socket, nulling each so the next open method reconnects and the
	 * send methods recreate the streams; on an exception all three are still nulled and the error
	 * shown, and only then is false returned.
	 */
	public boolean closeTCPConnection() {
		boolean isOK = true;

		try {
			if (dataOutputStream != null) {
				dataOutputStream.close();
				dataOutputStream = null;
			}

			if (dataInputStream != null) {
				dataInputStream.close();
				dataInputStream = null;
			}

			if (socketConnection != null) {
				socketConnection.close();
				socketConnection = null;
			}

		} catch (Exception e) {
			e.printStackTrace();

			dataOutputStream = null;
			dataInputStream = null;
			socketConnection = null;

			errorCode = ERROR_NET;

			showNetError1();

			isOK = false;
		}

		return isOK;
	}

	/**
	 * Records in "MyPrefsFile" that the profile was sent, with the app version, rooting flag and
	 * carrier; commit writes synchronously on the calling thread, here the worker thread.
	 */
	private void saveProfileStatus() {
		GvUtils.log("+-------------------------------");
		GvUtils.log("| ProfileSender\tsaveProfileStatus()\t ");
		GvUtils.log("+-------------------------------");

		SharedPreferences.Editor prefEditor = GvDataManager.shared().getSharedPreferenceEditor(mContext, "MyPrefsFile");
		prefEditor.putBoolean("profiled", true);
		prefEditor.putString("profilVersion", app_ver);
		prefEditor.putInt("isRooting", is_rooting);
		prefEditor.putString("carrier", carrier);

		prefEditor.commit();
	}

	/**
	 * Picks the text for errorCode, in Korean when the language code equals
	 * Locale.KOREA.toString() ("ko_KR") and in English otherwise, and always posts message 12; a
	 * code with no case posts an empty string.
	 */
	public void showNetError1() {

		String application = "";
		String language = GvUtils.getLanguageCode();
		if (language.equals(Locale.KOREA.toString())) {
			switch (errorCode) {
			case -1:
				application = "인증 에러가 발생하였습니다.\n" + "다음에 다시 시도하세요.";
				break;

			case -2:
				application = "인증 데이터 에러가 발생하였습니다.\n" + "다음에 다시 시도하세요.";

				break;

			case -99:
				application = "네트워크 상태가 원활하지 않습니다.\n" + "WIFI 또는 3G 허용 여부 확인바랍니다.\n" + "네트워크 접속 가능 상태에서 좀더 원활한 게임 진행이 가능합니다.";

				break;

			case -999:
				application = "네트워크 연결에 실패 하였습니다.\n" + "네트워크 연결 상태 확인 후 다시 실행하여 주세요";

				break;

			case -9999:
				application = "네트워크 에러.\n" + "네트워크 연결 상태 확인 후 다시 실행하여 주세요";

				break;
			}

		} else {
			switch (errorCode) {
			case -99:

				application = "Cannot run the program due to bad network connection.\n"
						+ "Please try again after checking your network settings.";

				break;

			case -999:

				application = "Cannot run the program.\n" + "Please try again after checking your network settings";

				break;

			case -9999:

				application = "Cannot run the program.\n" + "Please try again after checking your network settings";

				break;

			case -1:
			case -2:
				application = "Cannot run the program due to bad network connection.\n" + "Please try again later";

				break;
			}
		}

		GvMessageManager.shared().sendMessage(12, application, 0, 0);

	}

	/**
	 * Refreshes device_id, uuid, language and gmt and sets macAddress and registrationId for push
	 * registration; the other fields and the push host still come from setProfileData, which must
	 * also have run. macAddress is set only here, and sendPutRegistration needs it non-null.
	 */
	public void setAdditionalC2dmInfo(Context _context, String _regiId) {

		registrationId = _regiId;
		device_id = GvUtils.getDeviceID(_context);
		uuid = GvUtils.getAndroidID(_context);
		language = GvUtils.getLanguage(_context);
		macAddress = GvUtils.getMacAddress(_context);

		gmt = GvUtils.getTimeZone(_context);

	}

	/**
	 * Connects to the push host on the fixed port 33444 with the same reuse and 50-second read
	 * timeout as openTCPConnection; failures set errorCode without posting a message.
	 */
	public boolean openTCPConnectionForC2DM() {
		boolean isOK = true;

		GvUtils.log("|C2DM [ProfileData][DEBUG] openTCPConnectionForC2DM");

		if (socketConnection == null) {
			try {
				InetAddress serverAddr = InetAddress.getByName(GvSecurity.getIMEISV(C2dmServerIP));
				socketConnection = new Socket(serverAddr, C2dmServerPort);

				socketConnection.setSoTimeout(50000);

				if (socketConnection != null)
					GvUtils.log("|C2DM [ProfileData][DEBUG] openTCPConnectionForC2DM Connected:" + serverAddr.getHostName() + C2dmServerPort);
				else {
					isOK = false;
				}

			} catch (SocketTimeoutException e) {
				e.printStackTrace();

				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				GvUtils.log("|C2DM [ProfileData][DEBUG] SocketTimeout openTCPConnectionForC2DM Failed");
				isOK = false;

			} catch (Exception e) {
				e.printStackTrace();

				closeTCPConnection();
				errorCode = ERROR_NET;
				GvUtils.log("|C2DM [ProfileData][DEBUG] Exception openTCPConnectionForC2DM Failed");
				isOK = false;
			}
		}

		return isOK;
	}

	/**
	 * Writes the serialized packet as it is, with no extra length prefix, because the push packets
	 * carry their own length in their header. Exceptions are swallowed as in flush.
	 */
	public void c2DmFlush() {
		try {
			buffer = outputPacket.toByteArray();
			outputPacket.reset();

			int length = buffer.length;
			byte[] outputData = new byte[length];
			System.arraycopy(buffer, 0, outputData, 0, buffer.length);

			dataOutputStream.write(outputData, 0, length);
			dataOutputStream.flush();
			buffer = null;

		} catch (Exception e) {

		}
	}

	/**
	 * Reads 4-byte records (command short, ack short at offset 2) until a push reply or a zero
	 * command arrives; any other command is skipped and the next record read. Example: 0x5D 0x1B
	 * 0x01 0x00 is command 7005 with ack 1, giving true.
	 */
	private boolean readC2dmPacket() {

		boolean isOk = false;
		while (true) {
			try {
				if (dataInputStream != null) {

					byte[] data = new byte[4];
					for (int i = 0; i < data.length; i++) {
						data[i] = 0;
					}

					dataInputStream.readFully(data, 0, 4);

					inputPacket = new GVInputPacket(data);

					int command = inputPacket.readShort(POS_COMMAND);

					isOk = false;

					GvUtils.log("=========================");
					GvUtils.log("|C2DM readC2dmPacket() ");
					GvUtils.log("|C2DM command = " + command);
					if (command == SC_REGISTER_AD || command == SC_UNREGISTER_AD) {

						int pos = POS_ACK;
						ack_value = inputPacket.readShort(pos);
						GvUtils.log("|C2DM ack_value = " + ack_value);
						GvUtils.log("=========================");

						if (ack_value > 0) {
							isOk = true;
						}

						else {
							isOk = false;
						}

						break;

					} else if (command == 0) {
						break;
					}
				} else {
					// With no input stream it sleeps 200 ms and retries indefinitely, so callers
					// must create the stream first.
					Thread.sleep(200);
				}
			} catch (Exception e) {
				e.printStackTrace();

				GvUtils.log("readPacket() : Exception " + e.toString());
				errorCode = ERROR_NET;
				break;
			}

		}

		return isOk;
	}

	/**
	 * Sends the push registration only when registrationId is non-null; every other string used
	 * here must also be non-null, or the NullPointerException ends in the catch with ERROR_NET.
	 * Success posts message 52.
	 */
	public boolean sendPutRegistration() {

		boolean isOK = false;

		if (registrationId != null) {

			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM ProfielSender sendPutRegistration\t\t ");
			GvUtils.log("|C2DM _regiId " + registrationId);
			GvUtils.log("|C2DM gid " + gid);
			GvUtils.log("+-------------------------------");

			try {
				outputPacket = new GVOutputPacket();

				if (dataOutputStream == null)
					dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

				int packetLength;

				// 16 counts the 8-byte header (version byte, length short, method byte, command
				// short, start-size short) plus the 4-byte gid and 4-byte sale_cd.
				int headerSize = 16;// command size 2 length size 2 ack 2
									// startBodySize size 2 gid size 4
									// sale_cd size 4;
				int tailSize = 20;

				int phone_number_length;
				int device_id_length;
				int uuid_length;
				int phone_model_length;
				int device_os_ver_length;
				int app_ver_length;
				int macAddress_length;
				int gmt_length;
				int language_length;

				int registrationId_length;
				int for_saler_length;

				String xor_phone_number = stringXor(phone_number);
				String xor_macAddress = stringXor(macAddress);
				String xor_device_id = stringXor(device_id);

				// Lengths come from getBytes with the default charset, the same conversion
				// writeString2 uses, so each prefix matches the bytes written.
				phone_number_length = xor_phone_number.getBytes().length;
				device_id_length = xor_device_id.getBytes().length;
				uuid_length = uuid.getBytes().length;
				phone_model_length = phone_model.getBytes().length;
				device_os_ver_length = device_os_ver.getBytes().length;
				app_ver_length = app_ver.getBytes().length;
				macAddress_length = xor_macAddress.getBytes().length;
				gmt_length = gmt.getBytes().length;
				language_length = language.getBytes().length;
				registrationId_length = registrationId.getBytes().length;
				for_saler_length = 2;

				// For example, strings totalling 200 bytes give 16 + 200 + 2 + 20 = 238; only the
				// low 16 bits are written.
				packetLength = headerSize + phone_number_length + device_id_length + uuid_length + phone_model_length
						+ device_os_ver_length + app_ver_length + language_length + registrationId_length + for_saler_length + macAddress_length
						+ gmt_length + tailSize;

				outputPacket.reset();

				outputPacket.writeByte((byte) 0xFF); // versionInfo
				outputPacket.writeShort((short) packetLength);
				outputPacket.writeByte((byte) 0); // method_kind
				outputPacket.writeShort((short) CS_REGISTER_AD);
				outputPacket.writeShort((short) 8); // startBodySize

				outputPacket.writeString2(xor_phone_number, phone_number_length);
				outputPacket.writeString2(xor_device_id, device_id_length);
				outputPacket.writeString2(xor_macAddress, macAddress_length);
				outputPacket.writeString2(registrationId, registrationId_length);
				outputPacket.writeString2(phone_model, phone_model_length);
				outputPacket.writeString2(device_os_ver, device_os_ver_length);
				outputPacket.writeString2(app_ver, app_ver_length);
				outputPacket.writeInt(gid); // gid
				// sale_cd is a byte widened to a 4-byte int here, so a negative value is
				// sign-extended.
				outputPacket.writeInt(sale_cd); // sale_cd
				outputPacket.writeString2(language, language_length); // language
				outputPacket.writeShort((short) GvProfileData.getCompany());
				outputPacket.writeString2(uuid, uuid_length);
				outputPacket.writeString2(gmt, gmt_length);

				buffer = null;

				c2DmFlush();

				if (dataInputStream == null)
					dataInputStream = new DataInputStream(socketConnection.getInputStream());

				isOK = readC2dmPacket();

				if (isOK) {
					GvMessageManager.shared().sendMessage(52, null, 0, 0);

				} else {

					GvUtils.log("+-------------------------------");
					GvUtils.log("|C2DM\tsendPutRegistration Failed\t ");
					GvUtils.log("+-------------------------------");
				}

			} catch (Exception e) {
				e.printStackTrace();

				errorCode = ERROR_NET;
				isOK = false;
			}

		}
		return isOK;
	}

	/**
	 * Unregistration follows the same header and prefix scheme with only phone number, device id,
	 * gid, sale_cd, uuid and app version. Success posts message 53.
	 */
	public boolean sendPutUnregistration() {

		boolean isOK = false;

		if (registrationId != null) {

			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM ProfielSender sendPutUnRegistration\t\t ");
			GvUtils.log("+-------------------------------");

			try {
				outputPacket = new GVOutputPacket();

				if (dataOutputStream == null)
					dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

				int packetLength;
				int headerSize = 16;// command size 2 length size 2 ack 2
									// startBodySize size 2 gid size 4
									// sale_cd size 4;
				int tailSize = 8;

				int phone_number_length;
				int device_id_length;
				int uuid_length;
				int app_ver_length;

				String xor_phone_number = stringXor(phone_number);
				String xor_device_id = stringXor(device_id);

				phone_number_length = xor_phone_number.getBytes().length;
				device_id_length = xor_device_id.getBytes().length;
				uuid_length = uuid.getBytes().length;
				app_ver_length = app_ver.getBytes().length;

				packetLength = headerSize + phone_number_length + device_id_length + uuid_length + app_ver_length + tailSize;

				outputPacket.reset();
				outputPacket.writeByte((byte) 0xFF); // versionInfo
				outputPacket.writeShort((short) packetLength);
				outputPacket.writeByte((byte) 0); // method_kind
				outputPacket.writeShort((short) CS_UNREGISTER_AD);
				outputPacket.writeShort((short) 8); // startBodySize

				outputPacket.writeString2(xor_phone_number, phone_number_length);
				outputPacket.writeString2(xor_device_id, device_id_length);
				outputPacket.writeInt(gid); // gid
				outputPacket.writeInt(sale_cd); // sale_cd

				outputPacket.writeString2(uuid, uuid_length);
				outputPacket.writeString2(app_ver, app_ver_length);

				buffer = null;

				c2DmFlush();

				if (dataInputStream == null)
					dataInputStream = new DataInputStream(socketConnection.getInputStream());

				isOK = readC2dmPacket();

				if (isOK) {
					GvMessageManager.shared().sendMessage(53, null, 0, 0);

				} else {

					GvUtils.log("+-------------------------------");
					GvUtils.log("|C2DM\tsendPutUnRegistration Failed\t ");
					GvUtils.log("+-------------------------------");
				}

			} catch (Exception e) {
				e.printStackTrace();

				errorCode = ERROR_NET;
				isOK = false;
			}

		}

		return isOK;
	}

	/**
	 * Returns Base64Nexus2.encode of the string's default-charset bytes; a null argument throws
	 * NullPointerException.
	 */
	public static String stringXor(String s1) {
		return Base64Nexus2.encode(s1.getBytes());
	}

	/**
	 * Little-endian reader over one received body: next* methods read at curPosition and advance
	 * it, while read* methods take an absolute offset and leave curPosition unchanged.
	 */
	class GVInputPacket {
		public int curPosition;

		public byte[] data;

		public GVInputPacket(final byte[] p_data) {
			curPosition = 0;
			data = p_data;
		}

		public boolean nextBoolean() {
			return data[curPosition++] == (byte) 1;
		}

		public byte nextByte() {
			return (data[curPosition++]);
		}

		/**
		 * Low byte first: 0x15 then 0x01 gives 0x0115 = 277.
		 */
		public short nextShort() {
			int byte1 = data[curPosition++];
			int byte2 = data[curPosition++];
			return (short) (((byte1 & 0xFF) << 0) | ((byte2 & 0xFF) << 8));
		}

		public int nextInt() {
			int byte1 = data[curPosition++];
			int byte2 = data[curPosition++];
			int byte3 = data[curPosition++];
			int byte4 = data[curPosition++];
			return (((byte1 & 0xFF) << 0) | ((byte2 & 0xFF) << 8) | ((byte3 & 0xFF) << 16) | ((byte4 & 0xFF) << 24));
		}

		/**
		 * The first int read is the low half and the second the high half.
		 */
		public long nextLong() {
			final long v0 = nextInt();
			final long v1 = nextInt();
			return ((v1 & 0xFFFFFFFFl) << 32) | (v0 & 0xFFFFFFFFl);
		}

		/**
		 * Reads a 4-byte length and then that many bytes; if the range is invalid the String stays
		 * null but curPosition still advances by the length.
		 */
		public String nextString() {
			final int strlen = nextInt();
			String ret = null;

			try {
				ret = new String(data, curPosition, strlen);
			} catch (final Exception e) {
			}

			curPosition += strlen;
			return ret;
		}

		/**
		 * Trims the decoded text; an invalid range leaves ret null and the trim throws
		 * NullPointerException.
		 */
		public String nextString(final int strlen) {

			String ret = null;

			try {
				ret = new String(data, curPosition, strlen);
			} catch (final Exception e) {
			}

			curPosition += strlen;
			return ret.trim();
		}

		public byte[] nextData(final int length) {
			final byte[] ret = new byte[length];

			System.arraycopy(data, curPosition, ret, 0, length);
			curPosition += length;

			return ret;
		}

		public boolean readBoolean(final int p_curPosition) {
			return data[p_curPosition] == (byte) 1;
		}

		public byte readByte(final int p_curPosition) {
			return (data[p_curPosition]);
		}

		public short readShort(final int p_curPosition) {
			int byte1 = data[p_curPosition];
			int byte2 = data[p_curPosition + 1];
			return (short) (((byte1 & 0xFF) << 0) | ((byte2 & 0xFF) << 8));
		}

		public int readInt(final int p_curPosition) {
			int byte1 = data[p_curPosition];
			int byte2 = data[p_curPosition + 1];
			int byte3 = data[p_curPosition + 2];
			int byte4 = data[p_curPosition + 3];
			return (((byte1 & 0xFF) << 0) | ((byte2 & 0xFF) << 8) | ((byte3 & 0xFF) << 16) | ((byte4 & 0xFF) << 24));
		}

		/**
		 * The only big-endian reader: bytes 00 00 01 02 give 258.
		 */
		public int readBigInt(final int p_curPosition) {
			int byte1 = data[p_curPosition];
			int byte2 = data[p_curPosition + 1];
			int byte3 = data[p_curPosition + 2];
			int byte4 = data[p_curPosition + 3];
			return (((byte4 & 0xFF) << 0) | ((byte3 & 0xFF) << 8) | ((byte2 & 0xFF) << 16) | ((byte1 & 0xFF) << 24));
		}

		public long readLong(final int p_curPosition) {
			final long v0 = readInt(p_curPosition);
			final long v1 = readInt(p_curPosition + 4);

			return (v0 & 0xFFFFFFFFl) | ((v1 & 0xFFFFFFFFl) << 32);
		}

		/**
		 * Decodes with the platform default charset and trims padding spaces and control bytes,
		 * including trailing zeros.
		 */
		public String readString(final int p_curPosition, final int strlen) {
			String ret = null;

			try {
				ret = new String(data, p_curPosition, strlen);
			} catch (final Exception e) {
			}

			return ret.trim();
		}

		public void printPacket() {

		}
	}

	/**
	 * Builds an outgoing packet in memory with every multi-byte value written low byte first;
	 * nothing reaches the socket until flush or c2DmFlush calls toByteArray.
	 */
	class GVOutputPacket {
		private ByteArrayOutputStream baos;

		public GVOutputPacket() {
			baos = new ByteArrayOutputStream();
		}

		public void reset() {
			baos.reset();
		}

		public byte[] toByteArray() {
			return baos.toByteArray();
		}

		/**
		 * Resets the buffer first, so it must be the first write of a packet; 276 is written as
		 * 0x14 0x01.
		 */
		public void initCommand(int command) {
			baos.reset();
			baos.write((byte) ((command >>> 0) & 0xFF));
			baos.write((byte) ((command >>> 8) & 0xFF));
		}

		public void writeBoolean(boolean v) {
			baos.write((byte) (v ? 1 : 0));
		}

		public void writeByte(byte v) {
			baos.write(v);
		}

		public void writeShort(short v) {
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
		}

		public void writeInt(int v) {
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
			baos.write((byte) ((v >>> 16) & 0xFF));
			baos.write((byte) ((v >>> 24) & 0xFF));
		}

		public void writeLong(long v) {
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
			baos.write((byte) ((v >>> 16) & 0xFF));
			baos.write((byte) ((v >>> 24) & 0xFF));
			baos.write((byte) ((v >>> 32) & 0xFF));
			baos.write((byte) ((v >>> 40) & 0xFF));
			baos.write((byte) ((v >>> 48) & 0xFF));
			baos.write((byte) ((v >>> 56) & 0xFF));
		}

		/**
		 * Length-prefixed form: a 4-byte byte count, then the bytes.
		 */
		public void writeString(String str) {
			byte[] temp = str.getBytes();

			writeInt(temp.length);

			for (int i = 0; i < temp.length; i++) {
				baos.write(temp[i]);
			}

		}

		/**
		 * Fixed-width form: e.g. "KR" with len 10 gives 'K','R' and 8 zero bytes; truncation
		 * counts bytes, so a multi-byte character can be cut part-way.
		 */
		public void writeString(String str, int len) {
			byte[] temp = str.getBytes();

			for (int i = 0; i < len; i++) {
				if (i < temp.length) {
					baos.write(temp[i]);
				} else {
					baos.write(0);
				}
			}

		}

		/**
		 * Writes len as a 2-byte prefix but then every byte of str whatever len says; callers pass
		 * the string's own byte length so the two agree.
		 */
		public void writeString2(String str, int len) {

			byte[] temp = str.getBytes();

			this.writeShort((short) len);

			for (int i = 0; i < temp.length; i++) {
				baos.write(temp[i]);

			}

		}

		public void writeData(byte[] src) {
			baos.write(src, 0, src.length);
		}

		public void writeData(byte[] src, int off, int len) {
			baos.write(src, off, len);
		}

		public void printPacket() {
			byte[] data = baos.toByteArray();

			for (int i = 0; i < data.length; i++) {

			}
		}
	}

}
