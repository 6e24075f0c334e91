/*
 * Builds byte packets for the watch link and queues them for the writer thread. The send methods
 * fill a header: byte 0 is 1, byte 1 is the packet's total length, byte 2 is a command type, and
 * byte 3 is 1, which the writer treats as a request for a reply. They wrap the packets in a
 * PacketBatch with a priority and pass it to enqueueBatch, which reorders the shared
 * BtConnectionManager.writeQueue. Long payloads are split into several numbered packets.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.gson.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public final class ProtocolHelper {
	/**
	 * Rolling counter shared by all file transfers; only its low 8 bits go into byte 6, so the
	 * value written wraps after 255.
	 */
	private static int sequenceNumber;
	public static final int PACKET_LIMIT = 48;
	
	static { sequenceNumber = 0; }

	/**
	 * Keeps max-3 characters and appends "...". For example, a 25-character name with max 20
	 * becomes 17 characters plus "...".
	 */
	private static String abbreviate(String msg, int max) {
		if (msg.length() > max) {
			return msg.substring(0, max - 3) + "...";
		}
		return msg;
	}

	/**
	 * 分包发送图片，每包最多13行，每行18字节
	 */
	public static void sendImageToModeCanvasByOnePacket(byte mode, byte appNum, int x, int y, int width,
			int height, int[] pixels) {
		// Packs 8 pixels per byte, so each 18-byte row holds 144 pixels, and pixels must supply at
		// least height*144 entries.
		byte[] bitmask = packBitmask(pixels);
		int startLine = y + 14;
		// Ceiling division into 13-row packets: a height of 30 gives 30/13 = 2, plus 1 for the
		// remainder, so 3 packets.
		int packets = height % 13 == 0 ? height / 13 : height / 13 + 1;
		PacketBatch batch = new PacketBatch(11);
		int lineCount = height;
		int i = 0;
		while (i < packets) {
			int remaining;
			// lineCount holds this packet's row count and remaining holds the rows still left. For
			// a height of 30 the packets carry 13 rows (17 left), 13 rows (4 left), then 4 rows.
			if (lineCount < 13) {
				remaining = lineCount;
			} else {
				lineCount -= 13;
				remaining = lineCount;
				lineCount = 13;
			}
			int current = lineCount * 18;
			byte[] lines = new byte[current];
			// Packet i starts at byte i*13*18 of the mask, right after the full 13-row blocks
			// before it.
			System.arraycopy(bitmask, i * 13 * 18, lines, 0, current);
			int line = i * 13 + startLine;
			// The packet is a 14-byte header, the rows, then two trailing bytes left zero. A full
			// packet is 234+16 = 250 bytes, which still fits the one-byte length field.
			byte[] bytes = new byte[lines.length + 14 + 2];
			bytes[0] = 1;
			bytes[1] = (byte) bytes.length;
			bytes[2] = 18;
			bytes[3] = 1;
			bytes[4] = 0;
			bytes[5] = appNum;
			bytes[6] = 0;
			bytes[7] = 0;
			bytes[8] = (byte) (line % 256);
			bytes[9] = (byte) (line / 256);
			bytes[10] = (byte) 144;
			bytes[11] = 0;
			bytes[12] = (byte) (lineCount % 256);
			bytes[13] = (byte) (lineCount / 256);
			System.arraycopy(lines, 0, bytes, 14, lines.length);
			Log2.log("ProtocolHelper", "sendImageToModeCanvasByOnePacket>>bytes.length:" + bytes.length);
			batch.packets.add(bytes);
			i++;
			lineCount = remaining;
		}
		enqueueBatch(batch);
	}

	/**
	 * Splits one UTF-8 string into packets of up to 244 payload bytes. Each packet carries the
	 * 8-byte header, its index at byte 8, the payload, and two trailing zero bytes.
	 */
	private static void sendFileTransfer(byte eType, byte eSubtype,
			String jsonString) {
		byte[] header = new byte[8];
		header[0] = 1;
		header[2] = 24;
		header[3] = 1;
		header[4] = eType;
		header[5] = eSubtype;
		header[6] = (byte) (sequenceNumber++ & 0xff);
		byte[] encodedText = encodeStrings(new String[] { jsonString });
		if (encodedText != null) {
			int length = encodedText.length;
			// Ceiling of length/244: 600 bytes gives 3 packets carrying 244, 244 and 112 bytes.
			// The count is kept to 8 bits for header byte 7.
			int packets = (int) Math.ceil(1.0F * length
					/ 244) & 0xff;
			int offset = 0;
			header[7] = (byte) packets;
			PacketBatch batch = new PacketBatch(11);

			for (int i = 0; i < packets; i++) {
				// length is reduced before the chunk size is chosen, so a negative result marks
				// the shorter last chunk: 600-3*244 = -132, and -132+244 = 112.
				length -= 244;
				int current = length >= 0 ? 244 : length + 244;

				byte[] bytes = new byte[current + 9 + 2];

				System.arraycopy(header, 0, bytes, 0, 8);

				bytes[1] = (byte) bytes.length;
				bytes[8] = (byte) i;
				System.arraycopy(encodedText, offset, bytes, 9, current);
				offset += current;
				Log2.log("ProtocolHelper", "sendFileTransferMessage total " + packets
						+ " packets ,the current packet index is " + i + " ,bytes.length:" + bytes.length);
				Log2.log("ProtocolHelper", "bytes---------" + new String(bytes, 9, current));
				batch.packets.add(bytes);
			}
			enqueueBatch(batch);
		}
	}

	/**
	 * Writes seven bytes starting at index: year low byte, year high byte, month counted from 1
	 * (Calendar counts from 0), day, hour on a 24-hour clock, minute, then second. The array must
	 * have room for index+7.
	 */
	private static void writeDateTime(int index, byte[] bytes, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		bytes[(index + 0)] = (byte) (c.get(Calendar.YEAR) % 256);
		bytes[(index + 1)] = (byte) (c.get(Calendar.YEAR) / 256);
		bytes[(index + 2)] = (byte) (c.get(Calendar.MONTH) + 1);
		bytes[(index + 3)] = (byte) c.get(Calendar.DAY_OF_MONTH);
		bytes[(index + 4)] = (byte) c.get(Calendar.HOUR_OF_DAY);
		bytes[(index + 5)] = (byte) c.get(Calendar.MINUTE);
		bytes[(index + 6)] = (byte) c.get(Calendar.SECOND);
	}

	/**
	 * Drains the whole shared queue into a list, sorts it by PacketBatch priority, and adds the
	 * batches back in ascending order. The new batch is added first so it takes part in the sort.
	 * Collections.sort is stable, so batches of equal priority keep their relative order.
	 */
	private static void enqueueBatch(PacketBatch newBatch) {
		BtConnectionManager.writeQueue.add(newBatch);
		ArrayList list = new ArrayList();
		while (true) {
			PacketBatch batch = (PacketBatch) BtConnectionManager.writeQueue.poll();
			if (batch == null) {
				break;
			}
			list.add(batch);
		}
		Collections.sort(list);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			BtConnectionManager.writeQueue.add(list.get(i));
		}
		list.clear();
	}

    public static void sendJsonToWatch(String json) {
    	sendFileTransfer((byte) 1, (byte) 0, json);
    	
    }
    
	public static void sendSetRealTime(Date date) {
		byte[] bytes = new byte[13];
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		bytes[2] = 6;
		bytes[3] = 1;
		writeDateTime(4, bytes, date);
		System.out.println("bytes:"+StringUtil.Bytes2HexString(bytes));
		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);

		Log2.log("ProtocolHelper", "sendSetRealTime>>bytes.length:" + bytes.length);
	}

	/**
	 * 发送设备查询
	 */
	public static byte[] sendStepQuery() {
		byte[] bytes = new byte[] { 1, 6, 30, 1, 0, 0};
		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);

		return bytes;

	}

	/**
	 * 创建模式画面
	 * @param mode
	 */
	public static byte[] sendCreateModeCanvas(byte mode) {
		byte[] bytes = new byte[8];
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		bytes[2] = 14;
		bytes[3] = 1;

		bytes[4] = 0;
		bytes[5] = 0;

		// Priority 3 sorts this batch ahead of any priority-11 batches already queued.
		PacketBatch batch = new PacketBatch(3);
		batch.packets.add(bytes);
		enqueueBatch(batch);

		Log2.log("ProtocolHelper", "sendCreateModeCanvas>>bytes.length:" + bytes.length);
		return bytes;
	}

	public static byte[] sendRemoteControl(byte remoteMod, byte remoteStyle) {
		byte[] bytes = new byte[8];
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		bytes[2] = 21;
		bytes[3] = 1;

		bytes[4] = 1;
		bytes[5] = remoteStyle;

		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);

		Log2.log("ProtocolHelper", "sendRemoteControl>>bytes.length:" + bytes.length);

		return bytes;

	}

	
	/**
	 * 模式画面操作命令
	 * @param mode
	 * @param appNum
	 * @param how
	 */
	public static byte[] sendModeCanvasOperation(byte mode, byte appNum, byte how) {
		byte[] bytes = new byte[9];
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		bytes[2] = 16;
		bytes[3] = 1;

		bytes[4] = 0;
		bytes[5] = appNum;
		bytes[6] = how;

		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);

		Log2.log("ProtocolHelper", "sendModeCanvasOperation>>bytes.length:" + bytes.length
				+ " && select:" + appNum);

		return bytes;
	}

	/**
	 * 发送用户信息
	 * @param user
	 */
	public static byte[] sendCodoonUserInfo(UserInfo user) {

		byte[] bytes = new byte[16];// 长度3+13
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		bytes[2] = 22;
		bytes[3] = 1;

		bytes[4] = 0;
		bytes[5] = 0;
		bytes[6] = 0;
		bytes[7] = 0;
		bytes[8] = 0;
		byte apmType = 1;
		// 运动单位当前未设置，因此类型始终为0
		String sportUnit = null;
		if (!TextUtils.isEmpty(sportUnit)) {
			if ("steps".equalsIgnoreCase(sportUnit)) {
				apmType = 0;
			} else if ("meters".equalsIgnoreCase(sportUnit)) {
				apmType = 1;
			} else if ("calories".equalsIgnoreCase(sportUnit)) {
				apmType = 2;
			} else {
				apmType = 0;
			}
		} else {
			apmType = 0;
		}
		bytes[9] = apmType;
		long value = 0;
		// Writes value as four little-endian bytes into indexes 10 to 13; the last two bytes stay
		// zero.
		for (int i = 0; i < 4; i++) {
			bytes[(10 + i)] = (byte) (value >> i * 8 & 0xFF);
		}

		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);
		Log2.log("ProtocolHelper", "sendCodoonUserInfo>>bytes.length:" + bytes.length);
		return bytes;
	}



	/**
	 * 发送歌曲名和歌手名
	 * @param title
	 * @param artist
	 */
	public static byte[] sendMusicInfo(String title, String artist) {
		// Two strings are given, so the text is UTF-16 with a two-zero-byte separator. A failed
		// encoding returns null and nothing is queued.
		byte[] encodedText = encodeStrings(new String[] { title, artist });
		if (encodedText == null) {
			return null;
		}
		int length = encodedText.length;
		byte[] bytes = new byte[5 + length + 2];
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		bytes[2] = 11;
		bytes[3] = 1;
		int index = 4;
		bytes[index] = 8;
		index++;

		System.arraycopy(encodedText, 0, bytes, index, length);
		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);

		Log2.log("ProtocolHelper", "sendMusicInfo>>bytes.length:" + bytes.length);

		return bytes;
	}
	
	

	/**
	 * 发送呼叫
	 * @param submitFrom
	 * @param submitTo
	 * @param createAt
	 */
	public static byte[] sendCaller(String submitFrom, String submitTo, Date createAt) {
		if (TextUtils.isEmpty(submitFrom))
			submitFrom = WatchMeApplication.appContext
					.getString(com.fentetia.cwatch.R.string.module_contact_name_private_number);
		byte[] encodedText = encodeStrings(new String[] { submitFrom, submitTo });
		if (encodedText == null) {
			return null;
		}
		int length = encodedText.length;
		// The 13 bytes before the text are: the header, a 1 at index 4, seven date bytes at
		// indexes 5 to 11, and a zero at index 12.
		byte[] bytes = new byte[13 + length + 2];
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		bytes[2] = 11;
		bytes[3] = 1;
		bytes[4] = 1;
		writeDateTime(5, bytes, createAt);
		bytes[12] = 0;
		System.arraycopy(encodedText, 0, bytes, 13, length);

		// Priority 1 is the smallest value this class uses, so call packets sort ahead of batches
		// with higher values.
		PacketBatch batch = new PacketBatch(1);
		batch.packets.add(bytes);
		
		enqueueBatch(batch);

		Log2.log("ProtocolHelper", "sendCaller>>bytes.length:" + bytes.length);
		return bytes;
	}

	/**
	 * 发送短信
	 * @param submitFrom
	 * @param submitTo
	 * @param createAt
	 */
	public static byte[] sendSMS(String submitFrom, String submitTo,
			String content, Date createAt) {
		if (TextUtils.isEmpty(submitFrom)) {
			submitFrom = WatchMeApplication.appContext
					.getString(com.fentetia.cwatch.R.string.module_contact_name_private_number);
		}
		Calendar c = Calendar.getInstance();
		c.setTime(createAt);

		// Sender and recipient are cut to 20 characters. The content is not shortened; it is split
		// across packets instead.
		submitFrom = abbreviate(submitFrom, 20);
		submitTo = abbreviate(submitTo, 20);
		int index = 0;
		// Template of 13 bytes: head, a length slot filled per packet, type, ack flag, subtype,
		// seven date bytes, and byte 12 for the packet count and index.
		byte[] sPacket = new byte[5 + 8];
		sPacket[(index++)] = 1;// %HEAD
		index++;// 包长度，按每个分包填写
		sPacket[(index++)] = 11;// eType
		sPacket[(index++)] = 1;// eNeedAck
		sPacket[(index++)] = 0;// eSubType

		writeDateTime(index, sPacket, createAt);
		index += 7;
		byte[] encodedText = encodeStrings(new String[] { submitFrom, submitTo,
				content });// eXml
		if (encodedText == null) {
			return null;
		}
		int length = encodedText.length;
		int packets = (int) Math
				.ceil(1.0F * length / 240) & 0xF;
		int offset = 0;

		PacketBatch batch = new PacketBatch(2);
		for (int i = 0; i < packets; i++) {

			length -= 240;
			int current = length >= 0 ? 240 : length + 240;

			byte[] bytes = new byte[sPacket.length + current + 2];

			System.arraycopy(sPacket, 0, bytes, 0, sPacket.length - 1);
			bytes[1] = (byte) bytes.length;

			int index2 = index;
			// The high nibble holds the count and the low nibble the index. With 3 packets, byte
			// 12 reads 0x30, 0x31, then 0x32.
			bytes[(index2++)] = (byte) ((packets << 4) + i);
			System.arraycopy(encodedText, offset, bytes, index2, current);

			offset += current;
			Log2.log("ProtocolHelper", "sendSMS total " + packets + " packets ,the current packet index is " + i
					+ " ,bytes.length:" + bytes.length);
			batch.packets.add(bytes);
		}

		enqueueBatch(batch);

		// Returns the template rather than a sent packet, so its byte 1 is still zero.
		return sPacket;
	}

	/**
	 * 发送显示状态
	 * @param state
	 */
	public static byte[] sendDisplayState(boolean state) {
		byte[] bytes = new byte[6];
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		if (state) {
			bytes[2] = 1;
		} else {
			bytes[2] = 2;
		}
		bytes[3] = 1;
		bytes[4] = 0;
		bytes[5] = 0;
		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);

		enqueueBatch(batch);

		return bytes;
	}

	/**
	 * Packs 8 pixels per byte, with pixel j of each group in bit j. White gives 0 and any other
	 * colour gives 1, so white, black, then six white pixels pack to 0x02. Pixels left over beyond
	 * a multiple of 8 are dropped.
	 */
	public static byte[] packBitmask(int[] mask) {
		byte[] bitmask = new byte[mask.length / 8];
		for (int i = 0; i < bitmask.length; i++) {
			byte b = 0;
			for (int j = 0; j < 8; j++) {
				int pix = mask[(i * 8 + j)];
				if (pix == Color.WHITE) {
					b = (byte) (b | 0 << j);
				} else {
					b = (byte) (b | 1 << j);
				}
			}

			bitmask[i] = b;
		}

		return bitmask;
	}

	/**
	 * Same packing for exactly 1024 pixels into 128 bytes, with red as the 0 colour; mask must
	 * hold at least 1024 entries.
	 */
	public static byte[] packIconRedAsZero(int[] mask) {

		byte[] bitmask = new byte[128];
		for (int i = 0; i < 128; i++) {
			byte b = 0;
			for (int j = 0; j < 8; j++) {
				int pix = mask[(i * 8 + j)];
				if (pix == Color.RED) {
					b = (byte) (b | 0 << j);
				} else {
					b = (byte) (b | 1 << j);
				}
			}

			bitmask[i] = b;
		}

		return bitmask;
	}

	public static byte[] packIconBlackAsZero(int[] mask) {
		byte[] bitmask = new byte[128];
		for (int i = 0; i < 128; i++) {
			byte b = 0;
			for (int j = 0; j < 8; j++) {
				int pix = mask[(i * 8 + j)];
				if (pix == Color.BLACK) {
					b = (byte) (b | 0 << j);
				} else {
					b = (byte) (b | 1 << j);
				}
			}

			bitmask[i] = b;
		}
		return bitmask;
	}

	/**
	 * A single string is encoded as UTF-8; several strings are encoded as UTF-16 and joined by two
	 * zero bytes. Any exception yields null, which callers check before building a packet.
	 */
	private static byte[] encodeStrings(String... params) {
		try {
			String encoding;// UTF-8 UTF-16
			if (params.length > 1)
				encoding = "UTF-16";
			else {
				encoding = "UTF-8";
			}

			byte[][] encodedStrings = new byte[params.length][];

			int totalLength = 0;
			for (int i = 0; i < params.length; i++) {
				byte[] encodedString = params[i].getBytes(encoding);
				if ("UTF-8".equals(encoding)) {
					encodedStrings[i] = encodedString;
				} else if ("UTF-16".equals(encoding)) {
					// Java's UTF-16 encoder starts with a two-byte byte-order mark, which is
					// dropped here. "A" encodes to FE FF 00 41 and keeps 00 41, so {"A","B"}
					// yields 00 41 00 00 00 42.
					encodedStrings[i] = new byte[encodedString.length - 2];

					System.arraycopy(encodedString, 2, encodedStrings[i], 0,
							encodedStrings[i].length);
				}
				totalLength += encodedStrings[i].length;
				if (i < params.length - 1) {
					totalLength += 2;
				}
			}

			byte[] separator = new byte[2];
			byte[] result = new byte[totalLength];
			int index = 0;
			for (int i = 0; i < params.length; i++) {
				int currentLength = encodedStrings[i].length;
				System.arraycopy(encodedStrings[i], 0, result, index,
						currentLength);
				index += currentLength;
				if (i < params.length - 1) {
					System.arraycopy(separator, 0, result, index,
							separator.length);
					index += separator.length;
				}
			}

			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public static void sendJsonFileToApplication(String json) {
		Log2.log("ProtocolHelper", "ProtocolHelper.sendJsonFileToApplication1()"
				+ json);
		sendFileTransfer((byte) 3, (byte) 0, json);
	}
	
	
	/**
	 * Also queued by JpegPictureCallback after each photo is decoded.
	 */
	public static byte[] sendRequestSetting() {
		byte[] bytes = new byte[] { 1, 6, 5, 1, 0, 0 };
		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);
		return bytes;
	}

	public static byte[] sendMusicState(boolean isPlaying) {
		int index = 0;
		byte[] bytes = new byte[8];
		bytes[(index++)] = 1;
		bytes[(index++)] = (byte) bytes.length;
		bytes[(index++)] = 13;
		bytes[(index++)] = 1;
		bytes[(index++)] = 2;
		bytes[(index++)] = ((isPlaying) ? (byte) 1 : (byte) 2);
		
		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);
		Log2.log("ProtocolHelper", "sendMusicState>>bytes.length:" + bytes.length);
		return bytes;
	}
	
	public static byte[] sendNvalWriteRequest() {
		int dat = 0;
		if (AppConfig.nvalEnabled) {
			dat = 1;
		} else {
			dat = 0;
		}
		int index = 0;
		byte[] bytes = new byte[11];
		bytes[(index++)] = 1;// %head
		bytes[(index++)] = (byte) bytes.length;
		bytes[(index++)] = 7;// type
		bytes[(index++)] = 1;
		bytes[(index++)] = 1;

		bytes[(index++)] = 7;
		bytes[(index++)] = 0;

		bytes[(index++)] = 0;
		bytes[(index++)] = 1;

		bytes[(index++)] = (byte) dat;

		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);
		Log2.log("ProtocolHelper", "sendNvalOperationWritesRequest>>bytes.length:" + bytes.length);
		return bytes;
	}
	
	public static byte[] sendRequestWatchInfo() {
		byte[] bytes = new byte[] { 1, 6, 3, 1, 0, 0 };
		PacketBatch batch = new PacketBatch(11);
		batch.packets.add(bytes);
		enqueueBatch(batch);
		Log2.log("ProtocolHelper", "发起获取手表信息请求");
		return bytes;
	}
  
    public static void sendWorldClock() {
    	sendFileTransfer((byte)5, (byte)1, StringUtil.makeWorldClockJsonFromSharedPreferences());
	}
	
}
