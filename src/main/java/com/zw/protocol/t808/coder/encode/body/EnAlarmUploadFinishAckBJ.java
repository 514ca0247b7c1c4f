/*
 * Encodes an acknowledgement variant keyed by a 7-width BCD file id: the package number as a
 * short, a status byte, 10 zero bytes, and then an optional resend list.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAckBJ;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

public class EnAlarmUploadFinishAckBJ  extends AbstractT808EnCodeBody{

	AlarmUploadFinishAckBJ ack;
	public EnAlarmUploadFinishAckBJ(AlarmUploadFinishAckBJ finishAck) {
		super();
		this.ack=finishAck;
	}

	@Override
	public ByteBuf getBuf() {
		ByteBuf body = Unpooled.buffer();
		body.writeBytes(CoderUtil.stringToBcd(ack.getFileId(), 7));
		body.writeShort(ack.getPackNo());
		body.writeByte(ack.getStatus());
		body.writeBytes(new byte[10]);
		List<Integer> resendNos=ack.getResendNos();
		int size=resendNos.size();
		// An empty resend list writes neither a count byte nor any entries, so the body stops
		// after the zero bytes. Otherwise, for example, [3, 7] appends the count byte 2 and then
		// the shorts 3 and 7.
		if(size>0) {
			body.writeByte(size);
			resendNos.forEach(resendNo->{
				body.writeShort(resendNo);
			});
		}
		return body;
	}

}
