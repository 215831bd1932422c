/*
 * Builds the byte form of a signed request. toBytes first stores the signed parameter string in
 * data. It then serialises data and appends the optional signer's signature and the session sign
 * key, each after an ampersand.
 */
package com.ralmetix.protocol.base;

import com.ralmetix.encrypt.RequestSigner;
import com.ralmetix.util.AppConfigHolder;

public class SignedRequest implements BytesSource {
	public RequestPacket data = null;
	public SignPayload signer = null;
	public int type = 0;

	public SignedRequest() {
		data = new RequestPacket();
	}

	@Override
	public byte[] toBytes() {
		// This must run before serialize, so the packet carries the freshly signed value.
		data.encryptedParams = encryptParams();
		String packet = data.serialize();
		String key = SessionInfo.get().getSignKey();
		if (signer == null) {
			packet = packet + "&" + key;
		}else{
			packet = packet + "&" + signer.getSign() + "&" + key;
		}
		// getBytes uses the platform default charset.
		return packet.getBytes();
	}

	public String encryptParams() {
		String base = buildParams();
		// This local RequestSigner is separate from the signer field.
		RequestSigner signer = new RequestSigner();
		return signer.sign(base);
	}

	public String buildParams() {
		StringBuilder sb = new StringBuilder();
		// Fields are joined with no separators, so their order defines the signed string. With
		// type 0 and the default ids, everything up to SUB_TYPE gives 01001400117422100, followed
		// by the session id.
		sb.append(this.type);
		sb.append(PayConfig.PRODUCT_ID);
		sb.append(PayConfig.APP_ID);
		sb.append(PayConfig.CHANNEL_ID);
		sb.append(PayConfig.PROTOCOL_VERSION);
		sb.append(PayConfig.CLIENT_TYPE);
		sb.append(2);
		sb.append(1);
		sb.append(PayConfig.SUB_TYPE);
		sb.append(PayConfig.SUB_TYPE);
		sb.append(PayConfig.SESSION_ID);

		if (signer != null) {
			sb.append(signer.getPayload());
		}
		sb.append(SessionInfo.get().getParamSeed());
		sb.append(AppConfigHolder.get().getConfig().appKey);
		return sb.toString();
	}

}
