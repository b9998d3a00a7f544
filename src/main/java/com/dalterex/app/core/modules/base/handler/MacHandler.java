/*
 * Finds MAC addresses of LAN hosts by sending an empty UDP datagram to each target so the system
 * resolves it, then running cat on the arp table and taking column 0 as IP and column 3 as
 * hardware address. One variant resolves a single IP after a two-second wait. The other probes
 * hosts .2 to .254 under the address from getHostIP. getMacFromSSID separately pulls a MAC suffix
 * out of a network name.
 */
package com.dalterex.app.core.modules.base.handler;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MacHandler {
	public final String TAG = "MacHandler";
	
	public static String getMacByIpAddress(String ipAddress){
		return new MacHandler().getIpMacResult(ipAddress);
	}

	/**
	 * 根据ip 获取mac
	 */
	public String getIpMacResult(String ip) {
		DatagramSocket socket = null;
		// An empty datagram with port 0 is enough, since only the address changes between sends.
		DatagramPacket packet = new DatagramPacket(new byte[0], 0, 0);
		String mac = null;

		try {
			// 创建套接字
			socket = new DatagramSocket();
			packet.setAddress(InetAddress.getByName(ip));
			socket.send(packet);

			// Gives the ARP exchange time to add the entry before the table is read.
			Thread.sleep(2000);

			mac = execCatForArp(ip);
			// A null or empty result, like any exception, yields null.
			if (StringUtils.isEmpty(mac)) {
				VLog.w(TAG, "can't get the mac for ip:" + ip);
				return null;
			}
		} catch (Throwable e) {
			VLog.e(TAG, e);
			return null;
		} finally {
			IoUtils.closeSilently(socket);
		}
		return mac;
	}

    /**
     * 获取到所有设备的ip地址对应的mac地址,
     * 主要用于通过udp发送数据包的方式对局域网中的设备进行遍历之后通过该方法获取到所有的设备与mac地址
     *
     * @return 以ip地址为key,mac地址为value的一个map集合
     */
	public HashMap<String, String> getIpMacResult(){
		HashMap<String, String> result = new HashMap<String, String>();
		
		String ip = getHostIP();
		if(ip == null){
			return result;
		}
		String ipSuf = ip.substring(0, ip.lastIndexOf(".")+1);
		DatagramSocket socket = null;
		DatagramPacket packet = new DatagramPacket(new byte[0], 0, 0);
		try {
			socket = new DatagramSocket();
			for(int i = 2; i<255; i++){
				VLog.v("devtrace", "run: udp-"+ipSuf+i);
				packet.setAddress(InetAddress.getByName(ipSuf+i));
				socket.send(packet);
				if(i == 124){
					socket.close();
					socket = new DatagramSocket();
				}
			}
			socket.close();
			// The table is read right after the last send with no wait, so hosts that have not
			// answered yet are missing from the map.
			execCatForArp(result);
			
		} catch (Throwable e) {
			VLog.e(TAG,e);
		} finally {
			IoUtils.closeSilently(socket);
		}
		return result;
	}

	private void execCatForArp(HashMap<String, String> map) throws Exception {
        Process pCat = Runtime.getRuntime().exec("cat proc/net/arp");
        BufferedReader buff = new BufferedReader(new InputStreamReader(pCat.getInputStream()));
        String str = null;
        while((str = buff.readLine()) != null){
        	// Skips the header line, any other line containing IP, and entries whose MAC is all
        	// zeros.
        	if(str.contains("00:00:00:00:00:00") || str.contains("IP")){
        		continue;
        	}
            String[] split = str.split("\\s+");
            if(split.length < 4){
            	continue;
            }
            // A repeated IP keeps the MAC from its last line.
            map.put(split[0], split[3]);
        }
        buff.close();
        pCat.waitFor();
	}
	
	private String execCatForArp(String ip) throws Exception {
		String name = null;
        Process pCat = Runtime.getRuntime().exec("cat proc/net/arp");
        BufferedReader buff = new BufferedReader(new InputStreamReader(pCat.getInputStream()));
        String str = null;
        while((str = buff.readLine()) != null){
        	if(str.contains("00:00:00:00:00:00") || str.contains("IP")){
        		continue;
        	}
            String[] arg = str.split("\\s+");
            if(arg.length < 4){
            	continue;
            }
            if(ip.equals(arg[0])){
            	name = arg[3];
            	break;
            }
        }
        buff.close();
        pCat.waitFor();
        return name;
	}

    private String getHostIP() {
        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            // The break leaves only the inner loop, so each later interface with a non-loopback
            // IPv4 address overwrites hostIp, and the result comes from the last such interface.
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;
                    }
                    String ip = ia.getHostAddress();
                    if (!"127.0.0.1".equals(ip)){
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (Throwable e) {
			VLog.e(TAG,e);
        }
        return hostIp;
    }
	  
	public static String getMacFromSSID(String ssid){
		// the SSID ends with '_' or '-' followed by a 12-digit hex mac
		if(StringUtils.isEmpty(ssid) || ssid.length()<=12){
			return null;
		}
		String mac = null;
		// Underscore is tried before hyphen, and a separator at index 0 is ignored; e.g.
		// Cam_a1b2c3d4e5f6 gives a1b2c3d4e5f6, returned in its original case.
		int index = ssid.lastIndexOf('_');
		if(index > 0){
			mac = ssid.substring(index+1);
			// Pattern.matches needs the whole suffix to match, so it must be exactly 12 hex
			// digits.
			String rex = "^[0-9A-F]{12}";
			if(Pattern.matches(rex, mac.toUpperCase())){
				return mac;
			}
		}
		index = ssid.lastIndexOf('-');
		if(index > 0){
			mac = ssid.substring(index+1);
			String rex = "^[0-9A-F]{12}";
			if(Pattern.matches(rex, mac.toUpperCase())){
				return mac;
			}
		}
		return null;
	}
}
