/*
 * Keeps one device connection client logged in to a link server and routes its events to a
 * caller-supplied listener. do_login closes any old client, stores the login parameters and, on a
 * background task, resolves the link server address. In dynamic mode an HTTP query supplies the
 * address and also fills many CommonData settings; in static mode the given address is used. The
 * address goes as JSON to shandler, which builds the client and runs it on a new thread, while a
 * watchdog thread checks the connection about once a minute and logs in again from the stored
 * parameters. The client field is shared and guarded by the manager's monitor, and bInited keeps
 * the watchdog idle until the first login attempt finishes.
 */
package com.zalvebex.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.netty.client.ZyworldClient;
import com.renlalio.netty.client.ZyworldClientUtil;
import com.renlalio.netty.core.NTConnection;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTHeader;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTRequest;
import com.renlalio.netty.core.NTResponse;
import com.renlalio.netty.core.NTVersion;
import com.renlalio.netty.model.NTAckDTO;
import com.renlalio.netty.model.NTMessage;
import com.renlalio.netty.model.NTMessageDTO;
import com.renlalio.netty.model.NTPresence;
import com.renlalio.netty.model.NTPresenceDTO;
import com.alibaba.fastjson.JSONArray;
import com.zalvebex.app.sysApp;
import com.zalvebex.tl.https.HttpClientHelper;
import com.zalvebex.tl.https.HttpUtils;
import com.zalvebex.tl.model.VSHttpPostRet;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * do_logout, checkConnected and do_login synchronize on the manager, and the handler and login
 * runnable take the same monitor when they read or replace client, so a client is not swapped
 * while another thread is picking it up.
 */
public class NTClientDevMgr {
    /**
     * Replaced on every getInstance call; sendmsg, sendAlive and isLogined reach the client
     * through this field rather than through the instance they are called on.
     */
    public static NTClientDevMgr ntclientDevMgr = null;
	/**
	 * Message code for the login message that shandler handles; it shares its name with the
	 * do_login method, which Java allows because fields and methods have separate namespaces.
	 */
	private final int do_login = 1;

	private Handler hander = null;

	private String TAG = "NTClientDevMgr";
	/**
	 * Replaced by do_login, do_logout, stop and the login handler; null means no client has been
	 * built since the last logout.
	 */
	private ZyworldClient client = null;
	/**
	 * Started on a fresh thread by the login handler so that the client's run call happens off the
	 * handler's thread.
	 */
	Runnable loginRunable = new Runnable() {
		@Override
		public void run() {
			ZyworldClient c;
			// Only the reference is read under the monitor, so run executes without holding the
			// lock and the synchronized logout and reconnect methods are not blocked by it.
			synchronized (NTClientDevMgr.this) {
				c = client;
			}
			if (c == null)
				return;
			try {
				c.run();
			} catch (Exception e) {
				// Failures are logged and swallowed; the watchdog later sees the client as not
				// connected and logs in again.
				VSLog.Tracelog("i", TAG, "client run error:" + e.toString());
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives the do_login message carrying the resolved link server address as JSON.
	 */
	private Handler shandler;
	/**
	 * Created once in initNTEvent and passed to each new client, so every client reports to the
	 * same dispatcher.
	 */
	private NTEventUtil.NTConnectionEvent zyworldClient_Event = null;
	private ZyworldClientUtil.NTClientEvent ntClientEvent = null;

	/**
	 * Stored by do_login and reused by checkConnected, so a reconnect repeats the last login
	 * exactly.
	 */
	private String serverAddr;
	private int serverPort;
	private int sereverid;
	private boolean isDynamicMode;
	private String username;
	private String password;
	private String devmac;
	private String affixBody;
	private Byte clientType;

	/**
	 * The event callback is created first because the handler hands it to every client it builds;
	 * the watchdog starts here but stays idle until bInited becomes true.
	 */
	public NTClientDevMgr(Handler handler, ZyworldClientUtil.NTClientEvent ntClientEvent) {
		hander = handler;
		this.ntClientEvent = ntClientEvent;
		initNTEvent();
		initConnectedThread();
		initHandler();
	}

	/**
	 * Each call builds a new manager and replaces the static reference.
	 */
	public static synchronized NTClientDevMgr getInstance(Handler handler,
			ZyworldClientUtil.NTClientEvent ntClientEvent) {
		ntclientDevMgr = new NTClientDevMgr(handler, ntClientEvent);
		return ntclientDevMgr;
	}

	public static synchronized void releaseNTClientDevMgr() {
		if (ntclientDevMgr != null) {
			ntclientDevMgr = null;
		}
	}

	private void initHandler() {
		// A Handler made with the no-argument constructor binds to the Looper of the constructing
		// thread, so the manager must be built on a thread that has one, and login messages are
		// handled there.
		shandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case do_login: {
					String msgbody = msg.getData().getString("msgbody");
					try {
						Map<String, Object> map = ADCMQTool.json2Map(msgbody);
						// Restarts the watchdog count so the next connection check comes a full
						// cycle after this login.
						resettime = 0;
						if (map != null) {
							// String.valueOf accepts the port both as an Integer, from static
							// mode, and as a String, from the server query, before parseInt turns
							// it back into an int.
							String linksrvIp = String.valueOf(map.get("linksrvIp"));
							String linksrvPort = String.valueOf(map.get("linksrvPort"));
							synchronized (NTClientDevMgr.this) {
								// do_login sets client to null before queuing this message, so a
								// new client is normally built here with the stored credentials.
								if (client == null) {
									client = new ZyworldClient(zyworldClient_Event,
											30, true, clientType, username,
											password, devmac, affixBody);
								}
								client.setServerParam(linksrvIp,
										Integer.parseInt(linksrvPort));
							}
							new Thread(loginRunable).start();
						}
					} catch (Exception e) {
						VSLog.Tracelog("i", TAG, "do_msg error!");
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
				}
			}

		};
	}

	/**
	 * Set after the first login attempt ends, whether it succeeded or not; the watchdog sleeps and
	 * does no checks while this is false.
	 */
	private boolean bInited = false;

	/**
	 * 程序退出时调用
	 */
	public void onDestroy() {
		// Clearing bInited and setting isExit stops the watchdog: an interrupt during its sleep is
		// caught, and the loop then sees isExit and breaks. The client itself is not closed here;
		// stop does that.
		bInited = false;
		isExit = true;
		releaseConnectedThread();
	}

	private void releaseConnectedThread() {
		try {
			if (ConnectedThread != null) {
				ConnectedThread.interrupt();
				ConnectedThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ConnectedThread = null;
	}

	/**
	 * Closes and drops the current client without taking the manager's lock.
	 */
	public void stop() {
		try {
			if (client != null) {
				client.Close();
				client = null;
			}
		} catch (Exception e) {
			VSLog.writeLog("client stop error:" + e.toString());
		}
	}

	/**
	 * Runs on the caller's thread only until the background task is queued; the server query and
	 * the handler message happen later, so the client exists only after shandler handles the
	 * message.
	 */
	public synchronized void do_login(String serverAddr, int serverPort,
			boolean isDynamicMode, int serverId, Byte clientType,
			String username, String password, String devmac, String affixBody) {

		VSLog.Tracelog("d", "登陆", "do_login");
		// Closes any existing client first so that two clients never run for the same manager.
		do_logout();
		client = null;
		this.serverAddr = serverAddr;
		this.serverPort = serverPort;
		this.isDynamicMode = isDynamicMode;
		this.sereverid = serverId;
		this.clientType = clientType;
		this.username = username;
		this.password = password;
		this.devmac = devmac;
		// A null affix body is stored as an empty string before it is handed to the client.
		this.affixBody = affixBody == null ? "" : affixBody;
		VSLog.Tracelog("d", "登陆", "do_login2");
		VSLog.Tracelog("d", "登陆", "do_login3");
		sysApp.runBackground2(new Runnable() {
			@Override
			public void run() {
				try {
					VSLog.Tracelog("d", "登陆", "do_login4");
                    String serverAddr = NTClientDevMgr.this.serverAddr;
                    int serverPort = NTClientDevMgr.this.serverPort;
                    // Dynamic mode asks the configured address over HTTP which link server to use;
                    // the local serverAddr and serverPort then hold the returned values.
                    if (NTClientDevMgr.this.isDynamicMode) {
                        Map<String, Object> map= new HashMap<>();
                        if (do_getServerInfo_works(NTClientDevMgr.this.serverAddr,
                                NTClientDevMgr.this.serverPort, NTClientDevMgr.this.username,
                                NTClientDevMgr.this.password, map)) {
                            serverAddr = (String) map.get("linksrvIp");
                            // The query returns the port as a String; a missing or non-numeric
                            // value throws here and falls through to the catch below.
                            serverPort = Integer.parseInt ((String) map.get("linksrvPort"));
                            VSLog.Tracelog("i", "登陆", "get dynamic param:"
                                    + serverAddr + ":" + serverPort);
                            String msgbody = ADCMQTool.map2JSON(map);
                            Message message = new Message();
                            message.what = do_login;
                            Bundle bundle = new Bundle();
                            bundle.putString("msgbody", msgbody);
                            message.setData(bundle);
                            shandler.sendMessage(message);
                            VSLog.Tracelog("i", "登陆", "do_login dynamic mode end.");

                        } else {
                            VSLog.Tracelog("i", "登陆", "do_login end.");
                            // The result map holds retCode and retInfo on a server refusal and is
                            // empty when the request got no reply, so the error display then sees
                            // code -1.
                            do_show_errorInfo(map);
                            processChangeServerError();
                        }
                    } else {
                        // Static mode sends the configured address and port on unchanged, packed
                        // into the same JSON form that the dynamic path uses.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("linksrvIp", serverAddr);
                        map.put("linksrvPort", serverPort);
                        String msgbody = ADCMQTool.map2JSON(map);
                        Message message = Message.obtain();
                        message.what = do_login;
                        Bundle bundle = new Bundle();
                        bundle.putString("msgbody", msgbody);
                        message.setData(bundle);
                        shandler.sendMessage(message);
                        VSLog.Tracelog("i", "登陆", "do_login static mode end.");
                        processChangeServerError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    VSLog.Tracelog("i", "登陆", "do_login  error:" + e.toString());
                    processChangeServerError();
                }
                // Set after every outcome, including an exception, so the watchdog starts retrying
                // even when the first attempt failed.
                bInited = true;
            }
        });
    }

    /**
     * Counts failures only while CommonData.changeServer is set; the sixth failure and each later
     * one posts message 133 to the shared handler.
     */
    private void processChangeServerError() {
	    if (CommonData.changeServer) {
	        CommonData.changeServerErrorCount++;
	        if (CommonData.changeServerErrorCount > 5) {
                CommonData.handler.sendEmptyMessage(133);
            }
        }
    }

    /**
     * Posts the whole result map as JSON in message 30 to CommonData.handler and logs retInfo,
     * which is null when the map has none.
     */
    protected void do_show_errorInfo(Map<String, Object> map) {
        // A missing or non-integer retCode becomes -1.
        int retCode = ADCMQTool.intCheck(map.get("retCode"), -1);
        Message msg = Message.obtain();
        msg.what = 30;
        Bundle bundle = new Bundle();
        bundle.putString("msgbody", ADCMQTool.map2JSON(map));
        msg.setData(bundle);
        CommonData.handler.sendMessage(msg);
        String retInfo=(String)map.get("retInfo");
        VSLog.Tracelog("i", "errinfo", "do_show_errorInfo:"+retInfo);
        switch (retCode) {
            default:
                break;
        }

    }

    /**
     * Returns true when any of port, address, username, password or device MAC differs from the
     * stored values; the password and device MAC are compared against the fields because the
     * parameters use other names.
     */
    private boolean checkServerChange(String serverAddr2, int serverPort2,
			String username2, String password2, String demac2) {
		return serverPort2 != this.serverPort
				|| !serverAddr2.equals(this.serverAddr)
				|| !username2.equals(this.username) || !password2.equals(password)
				|| !devmac.equals(demac2);
	}

	/**
	 * Synchronized with checkConnected and do_login, so a reconnect cannot interleave with a
	 * logout.
	 */
	public synchronized void do_logout() {
		if (client != null) {
			client.Close();
			client = null;
		}
	}

	private Thread ConnectedThread = null;
	private boolean isExit = false;
	/**
	 * Seconds counter for the watchdog; it wraps at 60 and the login handler resets it to 0.
	 */
	private int resettime = 0;

	private void initConnectedThread() {
		ConnectedThread = new Thread() {
			@Override
			public void run() {
				// The flag value is captured at start, so any change to
				// NTClientAction.NTClientAction_FLAG ends this thread.
				long runable_NTClientAction_FLAG = NTClientAction.NTClientAction_FLAG;
				while (true) {
					if (isExit
							|| runable_NTClientAction_FLAG != NTClientAction.NTClientAction_FLAG)
						break;
					if (!bInited) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					}
					// Starting from 0, the counter reaches 59 after 59 one-second ticks, which
					// triggers a check; the next tick gives 60 % 60 = 0, so checks repeat about
					// every 60 seconds.
					resettime++;
					resettime = resettime % 60;
					if (resettime == 59) {
						checkConnected();
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		ConnectedThread.start();
	}

	/**
	 * Logs in again, with the stored parameters, both when the client exists but reports not
	 * connected and when there is no client at all; a connected client is left alone.
	 */
	private synchronized void checkConnected() {
		if (client != null && !client.isConnected()) {
			try {
				client.Close();
				do_login(serverAddr, serverPort, isDynamicMode, sereverid,
						clientType, username, password, devmac, affixBody);
			} catch (Exception e) {
				NTLog.Tracelog("i", TAG, "checkObjsConnected error!");
				e.printStackTrace();
			}
		} else if (client == null) {
			do_login(serverAddr, serverPort, isDynamicMode, sereverid,
					clientType, username, password, devmac, affixBody);
		}
	}

	private void initNTEvent() {
		VSLog.Tracelog("i", TAG,
				"Version:" + NTVersion.getVersion());
		// The null check means the dispatcher is built only once per manager.
		if (zyworldClient_Event == null) {
			zyworldClient_Event = new NTEventUtil.NTConnectionEvent() {
				@Override
				public boolean do_ConnectionEvent(int nEventCmd,
						NTConnection connection, NTRequest request, Object obj) {
					// Each case runs its local handler first and then, for most events, notifies
					// the listener; the listener gets the current client field, not the client
					// passed in obj.
					switch (nEventCmd) {
					// LoginChannelSuccess
					case 34: {
						onLoginChannelSuccess(connection, request);
						ntClientEvent.do_ClientEvent(nEventCmd, client, null);
						break;
					}
					// LoginChannelFail
					case 35: {
						onLoginChannelFail(connection, request);
						ntClientEvent.do_ClientEvent(nEventCmd, client, null);
						break;
					}
					// 登陆成功
					case 17: {
						onLoginSuccess(connection, request, obj);
						ntClientEvent.do_ClientEvent(nEventCmd, client, null);
						break;
					}
					// 登陆失败
					case 18: {
						onLoginFail(connection, request);
						ntClientEvent.do_ClientEvent(nEventCmd, client, null);
						break;
					}
					// Kicked
					case 36: {
						onKicked(connection, request);
						ntClientEvent.do_ClientEvent(nEventCmd, client, null);
						break;
					}
					// 断开连接
					case 39: {
						((ZyworldClient) obj).setConnection(null);
						// The client carried in obj has its connection cleared before the listener
						// hears of the disconnect, so isConnected can report false and the
						// watchdog can reconnect.
						ntClientEvent.do_ClientEvent(nEventCmd, client, null);
						break;
					}
					// 连接
					case 38: {
						((ZyworldClient) obj).setConnection(connection);
						// Only the connection is attached; the listener is not told of a bare
						// connect, and login success is reported separately.
						break;
					}
					case 49: {
						onPresenceChanged(connection, request);
						break;
					}
					case 50: {
						receiveMessage(50, connection,
								request);
						break;
					}
					case 51: {
						onUserMessageSuccess(nEventCmd, connection, request);
						break;
					}
					case 53: {
						onUserMessageFailed(nEventCmd, connection, request);
						break;
					}
					case 37: {
						// This event is passed to the app only as message 9 on the shared handler,
						// not to the listener.
						Message msg = new Message();
						msg.what = 9;
						CommonData.handler.sendMessage(msg);
						break;
					}
					default:
						// The connection is closed on any command code that has no case above.
						connection.close();
						break;
					}
					// The result is true for every command, including ones that caused a close.
					return true;
				}
			};
		}
	}


	private void onLoginChannelSuccess(NTConnection connection,
			NTRequest request) {
		VSLog.Tracelog("i", TAG, "onLoginChannelSuccess");
	}

	private void onLoginChannelFail(NTConnection connection, NTRequest request) {
		VSLog.Tracelog("i", TAG, "onLoginChannelFail");
		// Closing the connection on a channel login failure leaves the client not connected, which
		// the watchdog then repairs by logging in again.
		connection.close();
	}

	private void onLoginSuccess(NTConnection connection, NTRequest request,
			Object obj) {
		VSLog.Tracelog("i", TAG, "onLoginSuccess");
		((ZyworldClient) obj).setConnection(connection);
		((ZyworldClient) obj).setLogined(true);
	}

	private void onLoginFail(NTConnection connection, NTRequest request) {
		VSLog.Tracelog("i", TAG, "onLoginFail");
		connection.close();
	}

	private void onKicked(NTConnection connection, NTRequest request) {
		VSLog.Tracelog("i", TAG, "onKicked");
		connection.close();
	}

	private void onPresenceChanged(NTConnection connection, NTRequest request) {
		// The presence is read only for logging; nothing else changes.
		NTPresenceDTO presenceDTO = request.readEntity(NTPresenceDTO.class);
		NTPresence presence = presenceDTO.getPresence();
		VSLog.Tracelog("i", TAG, "onPresenceChanged uin=" + presence.getUin()
				+ " " + NTPresence.Mode.valueOfRaw(presence.getMode()));
	}

	private void receiveMessage(int nEventCmd, NTConnection connection,
			NTRequest request) {
		// Passes the message body to the listener, then acknowledges the message to the server
		// with the sender and message id.
		NTMessageDTO messageDTO = request.readEntity(NTMessageDTO.class);
		NTMessage message = messageDTO.getMessage();
		try {
			// A listener failure is caught so that the acknowledgement below is still sent.
			ntClientEvent.do_ClientEvent(nEventCmd, client, message.getBody());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		VSLog.Tracelog("i", TAG, "message: " + message);
		VSLog.Tracelog("i", TAG, "message.msg: " + message.getBody()
				+ " from:" + message.getFrom() + " to:" + message.getTo());

		NTResponse resp = new NTResponse();
		NTHeader header = new NTHeader();
		// The ack goes out with handler id 2 and command 51 in its header, and the body holds the
		// original sender and message id.
		header.setHandlerId((short) 2);
		header.setCommandId((short) 51);
		resp.setHeader(header);
		resp.writeEntity(new NTAckDTO(message.getFrom(), message.getId()));
		connection.sendResponse(resp);

	}

	private void onUserMessageSuccess(int nEventCmd, NTConnection connection,
			NTRequest request) {
		// The server's ack for a sent message is passed whole to the listener.
		NTAckDTO ack = request.readEntity(NTAckDTO.class);
		try {
			ntClientEvent.do_ClientEvent(nEventCmd, client, ack);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void onUserMessageFailed(int nEventCmd, NTConnection connection,
			NTRequest request) {
		NTAckDTO ack = request.readEntity(NTAckDTO.class);
		System.out.println("onUserMessageFailed: " + ack);

		try {
			ntClientEvent.do_ClientEvent(nEventCmd, client, ack);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Does nothing when no instance exists or it has no client, so messages sent before login are
	 * dropped rather than queued.
	 */
	public void sendmsg(Byte msgType, String to, String msgBody,
			String msgId) {
		if (ntclientDevMgr != null && ntclientDevMgr.client != null)
			ntclientDevMgr.client.sendmsg(msgType, to, msgBody, msgId);
	}

	public void sendAlive() {
		if (ntclientDevMgr != null && ntclientDevMgr.client != null)
			ntclientDevMgr.client.sendAlive();
	}

	/**
	 * Returns false when no client exists; otherwise it reports the flag set in onLoginSuccess.
	 */
	public boolean isLogined() {
		if (ntclientDevMgr != null && ntclientDevMgr.client != null)
			return ntclientDevMgr.client.getLogined();
		return false;
	}

    /**
     * Queries the configured server for the link server address and stores the returned settings
     * in CommonData. It returns true only when the reply has retCode 0, with linksrvIp and
     * linksrvPort then placed in retmap; otherwise retmap holds retCode and retInfo on a refusal,
     * or nothing when no reply came.
     */
    protected boolean do_getServerInfo_works(String serverAddr, int port, String username, String password,
                                                         Map<String, Object> retmap) {
        VSLog.Tracelog("d", "登陆", "do_getServerInfo_works");
        boolean suc = false;
        // An empty or null address, a zero port or a null result map returns false at once without
        // any request.
        if (serverAddr != null && !"".equals(serverAddr) && port != 0 && retmap != null) {
            String url = "";
            // The path depends on CommonData.worktype: "1" uses the adcroute path and any other
            // value uses adc; port 80 is left out of the URL, so port 8080 gives "host:8080" while
            // port 80 gives just "host".
            if (!CommonData.worktype.equals("1")) {
                if (port == 80) {
                    url = "http://" + serverAddr + "/adc/linksrv_getServerInfo.do";
                } else {
                    url = "http://" + serverAddr + ":" + port + "/adc/linksrv_getServerInfo.do";
                }
            } else {
                if (port == 80) {
                    url = "http://" + serverAddr + "/adcroute/linksrv_getServerInfo.do";
                } else {
                    url = "http://" + serverAddr + ":" + port + "/adcroute/linksrv_getServerInfo.do";
                }
            }
            VSLog.writeLog("准备登陆网址:" + url + "--db_cmark:" + CommonData.db_cMark + "--cMark:" + CommonData.devmac_true + "--cpuId:" + CommonData.cpuid);

            String action_flag = "getlinkserverinfo";
            HashMap<String, String> param = new HashMap<>();
            param.put("action_flag", action_flag);
            param.put("os", "android");
            param.put("password", password);
            param.put("userchange", CommonData.userchange + "");
            param.put("cMark", CommonData.devmac_true);
            param.put("cpuId", CommonData.cpuid);
            param.put("serverAddr", serverAddr);
            param.put("serverPort", port + "");
            param.put("db_cMark", CommonData.db_cMark);
            param.put("require_qrcode_param", CommonData.isNeedNewLoginQRCode);
            NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);

            // A null result means no usable HTTP reply, which is logged below and returns false.
            VSHttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
            if (data != null) {
                Map<String, Object> map = ADCMQTool.json2Map(data.json);
                if (map != null) {
                    VSLog.writeLog("获取成功:" + data.json);
                    String serverIp = "";
                    String serverPort = "";
                    // Casting to int unboxes the value, so a missing retCode throws; the exception
                    // leaves this method and is caught by the do_login task.
                    int retCode = (int) map.get("retCode");
                    if (retCode == 0) {
                        retmap.put("retCode", 0);
                        retmap.put("retInfo","成功");
                        serverIp = (String) map.get("serverIp");
                        serverPort = (String) map.get("serverPort");
                        CommonData.db_cMark = ADCMQTool.strCheck(map.get("db_cMark"));
                        // A non-empty device id from the server replaces both the global and this
                        // manager's devmac, so later reconnects send the server's id.
                        if(!"".equals(CommonData.db_cMark)){//使用设备id 来替代
                            CommonData.devmac=CommonData.db_cMark;
                            devmac=CommonData.db_cMark;
                        }
                        // The default of 1 keeps the link server address and upload URLs that the
                        // server sent.
                        CommonData.fixed_serverIp = ADCMQTool.intCheck(map.get("fixed_serverIp"),1);
                        CommonData.clientcount = (int)map.get("clientCount");
                        CommonData.his_ip = (String) map.get("hs_ip");
                        CommonData.his_port = (int) map.get("hs_port");
                        CommonData.trackerurl = (String) map.get("trackerurl");
                        CommonData.posturl = (String) map.get("upload_url_prefix");
                        CommonData.backup_posturl = (JSONArray) map.get("posturl_standby");
                        CommonData.reboot_free_count_max = ADCMQTool.intCheck(map.get("reboot_free_count_max"),2);
                        CommonData.reboot_free_max_tick = ADCMQTool.intCheck(map.get("reboot_free_max_tick"),65000);
                        CommonData.reboot_free_min_tick = ADCMQTool.intCheck(map.get("reboot_free_min_tick"),26400);
                        if(CommonData.fixed_serverIp!=1) {
                            CommonData.item_url_prefix_variable = ADCMQTool.strCheck(map.get("item_url_prefix_variable")).replace("IPDOMAINIPDOMAIN", serverAddr);
                            serverIp = serverAddr;
                            CommonData.posturl = "http://" + serverIp + ":" + port + "/adc/";
                            if(CommonData.backup_posturl!=null) {
                                CommonData.backup_posturl.clear();
                                CommonData.backup_posturl.add(CommonData.posturl);
                            }
                        }else{
                            CommonData.item_url_prefix_variable="";
                        }
                        retmap.put("linksrvIp", serverIp);
                        retmap.put("linksrvPort", serverPort);
                        int remote_qrcode = ADCMQTool.intCheck(map.get("remote_qrcode"),0);
                        String remote_qrcode_url = ADCMQTool.strCheck(map.get("remote_qrcode_url"));
                        // An empty remote QR code URL turns the remote QR code flag off.
                        if("".equals(remote_qrcode_url)) {
                            remote_qrcode = 0;
                        }
                        CommonData.remote_qrcode = remote_qrcode;
                        CommonData.remote_qrcode_url = remote_qrcode_url;
                        String qrcodeurl = "";
                        int showqrcode = ADCMQTool.intCheck(map.get("showqrcode"),0);
                        // Without showqrcode equal to 1 the QR code message still goes out, with
                        // an empty URL, type 3 and all coordinates "0".
                        int qrcodetype = 3;
                        String x = "0",y = "0",w = "0",h = "0";
                        if(showqrcode==1){
                            qrcodeurl=ADCMQTool.strCheck(map.get("qrcodeurl"));
                            qrcodetype=ADCMQTool.intCheck(map.get("qrcodetype"),3);
                            x=ADCMQTool.strCheck(map.get("x"));
                            y=ADCMQTool.strCheck(map.get("y"));
                            w=ADCMQTool.strCheck(map.get("w"));
                            h=ADCMQTool.strCheck(map.get("h"));
                        }
                        // The QR code settings are posted as message 17 only when usbmode is "0"
                        // and the current QR code type is not 29.
                        if(CommonData.usbmode.equals("0") && CommonData.currentQRCodeType!=29) {
                            Message message = new Message();
                            message.what = 17;
                            Bundle bundle = new Bundle();
                            HashMap<String, Object> qrcodeparams = new HashMap<String, Object>();
                            qrcodeparams.put("showqrcode", showqrcode);
                            qrcodeparams.put("qrcodeurl", qrcodeurl);
                            qrcodeparams.put("qrcodetype", qrcodetype);
                            qrcodeparams.put("x", x);
                            qrcodeparams.put("y", y);
                            qrcodeparams.put("w", w);
                            qrcodeparams.put("h", h);
                            bundle.putString("msgbody", ADCMQTool.map2JSON(qrcodeparams));
                            message.setData(bundle);
                            CommonData.handler.sendMessage(message);
                        }
                        String wmp_app_id= ADCMQTool.strCheck(map.get("wmp_appid"));
                        String wmp_app_domain= ADCMQTool.strCheck(map.get("wmp_domain"));
                        int snsapi_user_oauth = ADCMQTool.intCheck(map.get("snsapi_user_oauth"),0);
                        String sfaceupload=ADCMQTool.strCheck(map.get("upload_faceimg_trd"));
                        // Upload of play counts defaults to on with a delay of 0 when the server
                        // leaves these fields out.
                        int upload_stats=ADCMQTool.intCheck(map.get("upload_stats"),1);
                        if(upload_stats==1){
                            CommonData.needuploadPlayCount=true;
                            int upload_stats_tick=ADCMQTool.intCheck(map.get("upload_stats_tick"),0);
                            CommonData.delayuploadTimes=upload_stats_tick;
                            VSLog.writeLog("需要上传统计，延时:"+CommonData.delayuploadTimes);
                        }else{
                            CommonData.needuploadPlayCount=false;
                        }

                        // The face image setting is overwritten only by a non-empty value, so an
                        // earlier setting survives a reply without it.
                        if(!"".equals(sfaceupload))
                            CommonData.upload_faceimg_trd=sfaceupload;

                        if("1".equals(CommonData.upload_faceimg_trd)){
                            VSLog.writeLog("需要上传到图谱");
                        }
                        // Both the app id and the domain must be non-empty; otherwise the previous
                        // values and QR URL stay as they were.
                        if(!"".equals(wmp_app_id) && !"".equals(wmp_app_domain)) {
                            CommonData.WMP_APP_ID=wmp_app_id;
                            CommonData.WMP_APP_DOMAIN = wmp_app_domain;
                            // An oauth value of 0 selects the base scope; any other value selects
                            // the user-info scope.
                            CommonData.WMP_SNS_SCOPE=snsapi_user_oauth==0?"snsapi_base":"snsapi_userinfo";
                            // the remote url is used as is, only the default url template is filled in
                            CommonData.pm_wmp_qrcodeurl=CommonData.remote_qrcode==1?CommonData.remote_qrcode_url:"https://open.weixin.qq.com/connect/oauth2/authorize?appid=WMP_APP_ID&redirect_uri=http%3A%2F%2FWMP_APP_DOMAIN%2Fadc%2Fwx_service%2Fwmp_adcloud_enter_to&response_type=code&scope=WMP_SNSAPI_SOCPE&state=WMP_APP_ID_WMP_APP_DEVMAC_0^MTSTARSCENEID&connect_redirect=1#wechat_redirect".replaceAll("WMP_APP_ID",CommonData.WMP_APP_ID).replace("WMP_APP_DOMAIN",CommonData.WMP_APP_DOMAIN).replace("WMP_APP_DEVMAC",CommonData.devmac).replace("WMP_SNSAPI_SOCPE",CommonData.WMP_SNS_SCOPE);
                        }
                        VSLog.Tracelog("i", "info", "serverIp:" + serverIp);
                        VSLog.Tracelog("i", "info", "serverPort:" + serverPort);
                        VSLog.Tracelog("i", "info", "serverId:" + map.get("serverId"));
                        VSLog.Tracelog("i", "info",
                                "clientCount:" + map.get("clientCount"));
                        VSLog.Tracelog("i", "info", "lastTime:" + map.get("lastTime"));
                        suc = true;
                    } else {
                        // A non-zero retCode returns false after copying the code and the server's
                        // message into retmap for the error display.
                        retmap.put("retCode", retCode);
                        retmap.put("retInfo", String.valueOf(map.get("retInfo")));
                        VSLog.writeLog("登陆失败:"+map.get("retInfo"));
                    }
                }
            }else{
                VSLog.writeLog("登陆失败:data=null");
            }
        }
        return suc;
    }
}
