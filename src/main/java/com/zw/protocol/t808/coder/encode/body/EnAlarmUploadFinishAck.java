/*
 * Encodes an alarm upload finish acknowledgement into a fresh buffer: a length-prefixed GBK file
 * name, then file type, result and package-count bytes, then an int offset and an int length for
 * each package.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.common.domain.t808.streamingmedia.UploadFilePackage;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnAlarmUploadFinishAck extends AbstractT808EnCodeBody{

	AlarmUploadFinishAck ack;
	public EnAlarmUploadFinishAck(AlarmUploadFinishAck finishAck) {
		super();
		this.ack=finishAck;
	}

	@Override
	public ByteBuf getBuf() {
		ByteBuf body = Unpooled.buffer();
		byte[] fileNames=CoderUtil.GBKStringToBytes(ack.getFileName());
		// writeByte keeps only the low 8 bits, so the prefix matches the name only for names up to
		// 255 bytes.
		body.writeByte(fileNames.length);
		body.writeBytes(fileNames);
		body.writeByte(ack.getFileType());
		body.writeByte(ack.getResult());
		body.writeByte(ack.getPackageSum());
		// When the package count is zero, no pairs follow and the body ends at the count byte.
		if(ack.getPackageSum()>0) {
			for(UploadFilePackage pack:ack.getPackages()) {
					body.writeInt(pack.getOffset());
					body.writeInt(pack.getMsgLength());
			}
		}
		return body;
	}

}
