/*
 * Writer loop for the watch link, run on its own thread. It first queues the clock setting and
 * world clock. When not yet connected, it also queues three canvas-creation requests and a
 * watch-info request. It then repeatedly takes a batch from BtConnectionManager.writeQueue and
 * writes its packets in order to outputStream, waiting on readQueue for a reply after each one.
 * The loop ends when keepConnecting or WatchMeApplication.enabled turns false, or when an
 * exception ends run.
 */
package unnamed;

import com.fentetia.watchme.core.WatchMeApplication;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class WriteRunner implements Runnable {
	@Override
	public final void run() {
		try {
			System.out.println("WriteRunner");
			
			ProtocolHelper.sendSetRealTime(new Date());//设置时间
			ProtocolHelper.sendWorldClock();

			BtConnectionManager.pauseMusicIfActive();
		
			if (!BtConnectionManager.connected) {
				
				// enqueueBatch re-adds the queue in ascending priority order, so these priority-3
				// batches land ahead of the priority-11 batches queued above.
				ProtocolHelper.sendCreateModeCanvas((byte) 0);
				ProtocolHelper.sendCreateModeCanvas((byte) 0);
				ProtocolHelper.sendCreateModeCanvas((byte) 0);
				
				ProtocolHelper.sendRequestWatchInfo();

				int hour = Integer.parseInt(BtConnectionManager.hourFormat.format(System.currentTimeMillis()));
				
				BtConnectionManager.updateCalendarWidget(WatchMeApplication.appContext);

			}

			while (BtConnectionManager.keepConnecting && WatchMeApplication.enabled) {
				
				PacketBatch batch = (PacketBatch) BtConnectionManager.writeQueue.take();

				int size = batch.packets.size();
				for (int i = 0; i < size; i++) {
					byte[] data = (byte[]) batch.packets.get(i);
					
					boolean needAck=true;
					int send_times=0;
					// Each packet gets up to three tries. A try counts only when the packet was
					// written and no reply followed.
					while (BtConnectionManager.keepConnecting&&needAck&&send_times<3) {
				
						if (BtConnectionManager.handshakeFlagA && BtConnectionManager.handshakeFlagB) {
							
								BtConnectionManager.outputStream.write(data);//发送数据
								BtConnectionManager.outputStream.flush();
								BtConnectionManager.logBytes("sendBytes", data, true);

								// 第4字节为1表示需要应答
								needAck = (data[3] == 1);

								if(needAck){
									
									// Any item that arrives on readQueue within five seconds
									// counts as the reply; its contents are not checked.
									byte[] ackData = (byte[]) BtConnectionManager.readQueue.poll(5,TimeUnit.SECONDS); //等待5秒
									Log2.log("BTConnectionManager","WriteRunner.run()ackQueue size:"+BtConnectionManager.readQueue.size());
									
									if(null!=ackData){
										Log2.log("BTConnectionManager","sent the packet is ok,send times:"+send_times);
										break;
									}
									
									send_times=send_times+1;
									if(send_times==3){
										// After the third missed reply the thread interrupts
										// itself, so the next blocking poll or take throws
										// InterruptedException and run ends.
										Thread.currentThread().interrupt();
									}
									Log2.log("BTConnectionManager","ackData is null and the "+send_times+"times resent the packet!");
									
								}

						} else {
							
							// Until both handshake flags are set, the loop waits up to a second,
							// consuming one readQueue item if present. It then sets both flags if
							// both were still false; with only one flag set it keeps waiting
							// without counting tries.
							byte[] ackData = (byte[]) BtConnectionManager.readQueue.poll(1,TimeUnit.SECONDS);
							Log2.log("BTConnectionManager","ackData@@----"+ackData);
							if(!BtConnectionManager.handshakeFlagA && !BtConnectionManager.handshakeFlagB){
								BtConnectionManager.handshakeFlagA = true;
								BtConnectionManager.handshakeFlagB = true;
								}
						}
					}
					
					Log2.log("BTConnectionManager","isServiceRunning:is on!!!"
		        			+"  send Bytes:"+data.length
		        			+" && remain:"+BtConnectionManager.writeQueue.size());
				}
				batch.packets.clear();
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			Log2.log("BTConnectionManager","WriteRunner.run()<<<<<<<,InterruptedException");
		} catch (IOException e) {
			Log2.log("BTConnectionManager","WriteRunner.run()<<<<<<<,IOException");
			e.printStackTrace();
		} catch (Exception e) {
			Log2.log("BTConnectionManager","WriteRunner.run()<<<<<<<,Exception");
			e.printStackTrace();
		}
		Log2.log("BTConnectionManager","WriteRunner.run()>>>over");
	}
	
}
