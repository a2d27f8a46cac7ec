/*
 * Singleton holding one socket channel and its selector. reConnect closes the old link, connects
 * in blocking mode with a 5 second timeout, then switches to non-blocking and registers for reads.
 * sendMsg writes UTF-8 text and closes the connection on a write error. closeTCPSocket clears both
 * fields and resets Const.connectF to 0.
 */
package com.dalvira.zhdd.socket;

import com.dalvira.zhdd.util.LeConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

/**
 * 到设备服务器 LeConfig.g_ServerIP:FILE_PORT 的非阻塞TCP连接，读事件注册在selector上
 */
public class TCPClient {
	private static TCPClient s_Tcp = null;
	private static final int CONNECT_TIMEOUT = 5000;

	private SocketChannel socketChannel;
	private Selector selector;

	public static synchronized TCPClient instance() {
		if (s_Tcp == null) {
			s_Tcp = new TCPClient();
		}
		return s_Tcp;
	}

	public Selector getSelector() {
		return selector;
	}

	public boolean isConnect() {
		// isConnected only shows that connect succeeded; it does not notice a peer that has since
		// gone away.
		return socketChannel != null && socketChannel.isConnected();
	}

	/** 关闭旧连接，连接到当前的服务器地址 */
	public synchronized void reConnect() {
		closeTCPSocket();
		try {
			SocketChannel channel = SocketChannel.open();
			channel.socket().connect(new InetSocketAddress(LeConfig.g_ServerIP, LeConfig.FILE_PORT), CONNECT_TIMEOUT);
			channel.configureBlocking(false);
			Selector sel = Selector.open();
			channel.register(sel, SelectionKey.OP_READ);
			// The fields are assigned only after every step succeeds; on failure they stay null
			// from closeTCPSocket, and isConnect returns false.
			socketChannel = channel;
			selector = sel;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendMsg(String message) throws IOException {
		// A local copy, so a concurrent close that nulls the field can't change which channel this
		// call uses.
		SocketChannel channel = socketChannel;
		if (channel == null || !channel.isConnected()) {
			throw new IOException("not connected");
		}
		ByteBuffer buffer = Charset.forName("UTF-8").encode(message);
		try {
			synchronized (channel) {
				// A non-blocking write may send only part of the buffer, so it loops until done.
				// Locking the channel keeps concurrent messages from interleaving.
				while (buffer.hasRemaining()) {
					channel.write(buffer);
				}
			}
		} catch (IOException e) {
			// 对方已断开：关闭后由读线程重新连接
			closeTCPSocket();
			throw e;
		}
	}

	public synchronized void closeTCPSocket() {
		try {
			if (selector != null) {
				selector.close();
			}
			if (socketChannel != null) {
				socketChannel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		selector = null;
		socketChannel = null;
		Const.connectF = 0;
	}

	/** 断开旧连接，马上建立新连接 */
	public void disconnectOldConnectNew() {
		reConnect();
	}
}
