/*
 * Shows a read-only popup with the device model, software version, login server details and the
 * current IPv4 address, netmask and gateway. showSoftInfoSetting fills each TextView from
 * CommonData and from three lookups. getLocalHostIp scans all interfaces,
 * getIpAddrMaskForInterfaces reads one named interface's prefix length and converts it with
 * calcMaskByPrefixLength, and getGateWay parses the output of a shell route command. The only
 * button is back, and nothing here resets the idle counter, so the timer closes the popup about 18
 * s after it opens. onDismiss tears down the window and the timer once and then notifies the
 * listener.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.http.conn.util.InetAddressUtils;

public class SoftInfoSetting implements PopupWindow.OnDismissListener {
	Context				context;
	View                contentView;
	TextView			tv_tips;
	TextView			tv_devinfo;
	TextView			tv_softinfo;
	TextView            tv_ip;
	TextView            tv_mark;
	TextView            tv_gateway;
	TextView            tv_server;
	TextView            tv_port;
	TextView            tv_usercode;
	TableRow            tr_ip;
	TableRow            tr_mark;
	TableRow            tr_gateway;

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	PopupWindow			mBaseWindow=null;
	/**
	 * Tick count raised only by the timer; no view in this popup resets it.
	 */
	int                   close   = 0;

	private Handler mHandler=new Handler();//用于自定义计时，无操作一段时间后自动退出

	/**
	 * The first tick runs right after posting, then one runs every 2000 ms. The tenth tick, about
	 * 18 s in, sees close 10 > 9 and closes the popup.
	 */
	private Runnable mRefreshRun = new Runnable() {
		@Override
		public void run() {
			close++;
			if (close > 9) {
				onDismiss();
			}
			else {
				mHandler.removeCallbacks(mRefreshRun);
				mHandler.postDelayed(mRefreshRun, 2000);
			}
		}
	};

	public SoftInfoSetting(Context context){
		this.context=context;
	}

	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange lsn) {
		OnSettingChangelistener = lsn;
	}

	public void showSoftInfoSetting(){
		contentView = LayoutInflater.from(context).inflate(R.layout.soft_info_setting, null);
		mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);//设置动画
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		//返回按钮
		Button btn_back=(Button) contentView.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});

		tv_tips=(TextView) contentView.findViewById(R.id.tv_tips);
		tv_tips.setText(context.getString(R.string.soft_info));

		tv_devinfo=(TextView) contentView.findViewById(R.id.tv_dev_info);
		tv_softinfo=(TextView) contentView.findViewById(R.id.tv_soft_info);
		tv_ip=(TextView) contentView.findViewById(R.id.tv_localip);
		tv_mark=(TextView) contentView.findViewById(R.id.tv_localmark);
		tv_gateway=(TextView) contentView.findViewById(R.id.tv_localgateway);
		tv_server=(TextView) contentView.findViewById(R.id.tv_server);
		tv_port=(TextView) contentView.findViewById(R.id.tv_port);
		tv_usercode=(TextView) contentView.findViewById(R.id.tv_usercode);

		//初始化设备信息
		StringBuffer sb = new StringBuffer();
		// isDisRealMODEL chooses between the system's Build.MODEL and the configured
		// CommonData.boardModel.
		if(CommonData.isDisRealMODEL){
			sb.append(Build.MODEL);
		}else{
			sb.append(CommonData.boardModel);
		}
		mHandler.post(mRefreshRun);
		tv_devinfo.setText(sb.toString());

		//初始化软件信息
		tv_softinfo.setText(CommonData.version_prefix + " " + CommonData.version_code);

		//初始化登录服务器信息
		tr_ip = (TableRow)contentView.findViewById(R.id.tr_ip);
		tr_mark = (TableRow)contentView.findViewById(R.id.tr_mark);
		tr_gateway = (TableRow)contentView.findViewById(R.id.tr_gateway);

		tv_server.setText(CommonData.serverAddr);
		tv_port.setText(CommonData.serverPort);
		tv_usercode.setText(CommonData.devicecode);
		// NetType 1, 2 and 3 read the mask from wlan0, eth0 and ppp0. Any other value leaves the
		// mask and gateway fields with their layout text. The gateway lookup does not depend on
		// the type.
		switch(CommonData.NetType){
			case 1:
				tv_mark.setText(getIpAddrMaskForInterfaces("wlan0"));
				tv_gateway.setText(getGateWay());
				break;
			case 2:
				tv_mark.setText(getIpAddrMaskForInterfaces("eth0"));
				tv_gateway.setText(getGateWay());
				break;
			case 3:
				tv_mark.setText(getIpAddrMaskForInterfaces("ppp0"));
				tv_gateway.setText(getGateWay());
				break;
		}
		// Shows the first non-loopback IPv4 address across all interfaces, not tied to the
		// interface picked above; it can be null.
		tv_ip.setText(getLocalHostIp());

		//弹出对话框
		View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
		// Focus is placed before showing so key navigation starts on the only button.
		btn_back.requestFocus();//焦点放在返回按钮上
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		mBaseWindow.setOnDismissListener(this);
	}

	/**
	 * Nulling mBaseWindow before window.dismiss makes the re-entrant call from the window's
	 * dismiss listener return at the guard. Traced from the timer: outer call nulls the field,
	 * dismiss re-enters and returns, the outer call finishes the teardown. From the back button:
	 * the nested dismiss does nothing. Either way the listener, which must be set, runs once per
	 * shown popup.
	 */
	@Override
	public void onDismiss() {
		if (null == mBaseWindow) {
			return;
		}
		PopupWindow window = mBaseWindow;
		mBaseWindow = null;
		window.dismiss();
		if (null != mHandler) {
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}

		OnSettingChangelistener.onSettingChange();
	}

	/**
	 * get device ip
	 */
	public static String getLocalHostIp() {
		// Returns the first address, in interface enumeration order, that is not loopback and
		// whose text form passes the IPv4 check. Returns null when none is found or the interface
		// list cannot be read.
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();// net work interfaces
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement(); // an ip address of net
					// work interface above
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取指定端口的子网掩码
	 */
	private String getIpAddrMaskForInterfaces(String interfaceName) {
		// Matches the interface by display name and requires it to be up; the first IPv4 entry's
		// prefix length becomes the dotted mask. Returns "error" when nothing matches or listing
		// fails.
		try {
			Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaceEnumeration.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
				if (networkInterface.isUp() && interfaceName.equals(networkInterface.getDisplayName())) {
					Iterator<InterfaceAddress> interfaceAddressIterator = networkInterface.getInterfaceAddresses().iterator();
					while (interfaceAddressIterator.hasNext()) {
						InterfaceAddress interfaceAddress = interfaceAddressIterator.next();
						if (interfaceAddress.getAddress() instanceof Inet4Address) {
							return calcMaskByPrefixLength(interfaceAddress.getNetworkPrefixLength());
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "error";
	}

	/**
	 * 获取掩码地址
	 *
	 * @return 掩码地址
	 */
	public static String calcMaskByPrefixLength(int length) {
		int mask = 0xffffffff << (32 - length);
		int partsNum = 4;
		int bitsOfPart = 8;
		int maskParts[] = new int[partsNum];
		int selector = 0x000000ff;
		for (int i = 0; i < maskParts.length; i++) {
			int pos = maskParts.length - 1 - i;
			maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
		}
		String result = "";
		result = result + maskParts[0];
		for (int i = 1; i < maskParts.length; i++) {
			result = result + "." + maskParts[i];
		}
		return result;
	}

	/**
	 * 获取网关地址
	 *
	 * @return 网关地址
	 */
	private String getGateWay() {
		// Runs the route listing command, reads only the first line of its standard output, splits
		// it on whitespace and returns the third token. For a first line "default via G dev eth0"
		// the result is "G". No output, fewer than three tokens or an IOException leave "error".
		String cmd = "ip route list table 0";
		Process p = null;
		String line = "error";
		BufferedReader stderr = null;
		BufferedReader reader = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
			stderr = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			line = reader.readLine();
			if (line != null) {
				String items[] = line.split("\\s+");
				line = items.length > 2 ? items[2] : "error";
			} else {
				line = "error";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stderr != null) stderr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (p != null) p.destroy();
		}
		return line;
	}
}
