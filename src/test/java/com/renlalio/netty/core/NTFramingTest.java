/*
 * Checks the link framing with netty's EmbeddedChannel. frame builds a header and an optional
 * entity into an NTResponse and runs it through NTPacketEncoder. The bytes then go into an
 * NTPacketDecoder, set up as ZyworldClientInitializer sets it up, and come back as an NTRequest.
 * The tests round-trip each entity type, feed two frames cut at arbitrary points, and send an
 * oversize frame followed by a normal one.
 */
package com.renlalio.netty.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.renlalio.netty.model.NTAckDTO;
import com.renlalio.netty.model.NTLogin;
import com.renlalio.netty.model.NTLoginDTO;
import com.renlalio.netty.model.NTMessage;
import com.renlalio.netty.model.NTMessageDTO;
import com.renlalio.netty.model.NTPresence;
import com.renlalio.netty.model.NTPresenceDTO;
import com.renlalio.netty.model.NTUser;
import com.renlalio.netty.model.NTUserDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.TooLongFrameException;

/** The link framing: NTResponse/NTPacketEncoder out, NTPacketDecoder/NTRequest in. */
@RunWith(RobolectricTestRunner.class)
public class NTFramingTest
{
	/**
	 * Returns the encoder's outbound bytes for one frame. With a null entity the frame carries
	 * only a header, which decodes to null data.
	 */
	private static ByteBuf frame(int handlerId, int commandId, NTSerializer entity)
	{
		NTResponse resp = new NTResponse();
		NTHeader header = new NTHeader();
		header.setHandlerId((short) handlerId);
		header.setCommandId((short) commandId);
		resp.setHeader(header);
		if (entity != null)
		{
			resp.writeEntity(entity);
		}
		EmbeddedChannel out = new EmbeddedChannel(new NTPacketEncoder());
		out.writeOutbound(resp);
		return out.readOutbound();
	}

	/**
	 * 8192 is the largest frame accepted, as the oversize test shows.
	 */
	private static EmbeddedChannel decoder()
	{
		// as ZyworldClientInitializer sets it up
		return new EmbeddedChannel(new NTPacketDecoder(8192, 0, 4));
	}

	/**
	 * Every round trip uses handler id 2 and checks both ids before the caller reads the entity.
	 */
	private static NTRequest roundTrip(int commandId, NTSerializer entity)
	{
		EmbeddedChannel in = decoder();
		in.writeInbound(frame(2, commandId, entity));
		NTRequest req = in.readInbound();
		assertEquals(2, req.getHeader().getHandlerId());
		assertEquals(commandId, req.getHeader().getCommandId());
		return req;
	}

	@Test
	public void everyEntityComesBackAsSent()
	{
		NTUser user = new NTUser();
		user.setUsername("u");
		user.setPassword("DEV1");
		user.setClientType((byte) 4);
		// A null info must come back null.
		user.setInfo(null);
		// Non-ASCII JSON in the affix body checks that the text survives encoding byte for byte.
		user.setaffixBody("{\"cName\":\"未命名终端\"}");
		NTUser u = roundTrip(16, new NTUserDTO(user)).readEntity(NTUserDTO.class).getUser();
		// The id is never set, so whatever default it has must match after decoding.
		assertEquals(user.getId() + "u" + "DEV1" + 4 + "{\"cName\":\"未命名终端\"}",
				u.getId() + u.getUsername() + u.getPassword() + u.getClientType() + u.getaffixBody());
		assertNull(u.getInfo());

		NTMessage message = new NTMessage();
		message.setTo("dev2srv");
		message.setType(NTMessage.Type.DEV2MQ_MSG.getValue());
		message.setBody("{\"msgtype\":\"播放\"}");
		NTMessage m = roundTrip(50, new NTMessageDTO(message)).readEntity(NTMessageDTO.class).getMessage();
		// Compared by toString, so every field that toString prints must match.
		assertEquals(message.toString(), m.toString());

		NTAckDTO ack = roundTrip(51, new NTAckDTO("server", "M1")).readEntity(NTAckDTO.class);
		assertEquals("Ack[uin=server, msgId=M1]", ack.toString());

		NTLogin login = new NTLogin();
		login.setUin("DEV1");
		login.setAuthToken("t");
		login.setActiveTime(42L);
		NTLogin l = roundTrip(17, new NTLoginDTO(login)).readEntity(NTLoginDTO.class).getLogin();
		assertEquals("DEV1t42", l.getUin() + l.getAuthToken() + l.getActiveTime());

		NTPresence presence = new NTPresence();
		presence.setUin("DEV1");
		presence.setMode(NTPresence.Mode.UNAVAILABLE.value());
		NTPresence p = roundTrip(49, new NTPresenceDTO(presence)).readEntity(NTPresenceDTO.class).getPresence();
		assertEquals(presence.toString(), p.toString());
	}

	@Test
	public void framesSplitOrJoinedOnTheStreamAreCutByTheirLength()
	{
		// Two frames share one buffer, the second header-only. The first 13 bytes arrive in two
		// pieces and complete neither frame; the rest then yields both frames in order.
		ByteBuf both = Unpooled.buffer();
		both.writeBytes(frame(2, 51, new NTAckDTO("a", "1")));
		both.writeBytes(frame(1, 37, null));
		EmbeddedChannel in = decoder();
		in.writeInbound(both.readRetainedSlice(3));
		in.writeInbound(both.readRetainedSlice(10));
		assertNull(in.readInbound());
		in.writeInbound(both.readRetainedSlice(both.readableBytes()));
		NTRequest first = in.readInbound();
		NTRequest second = in.readInbound();
		assertEquals("Ack[uin=a, msgId=1]", first.readEntity(NTAckDTO.class).toString());
		assertEquals(37, second.getHeader().getCommandId());
		assertNull(second.getData());
	}

	@Test
	public void anOversizeFrameIsRefusedAndTheNextOneStillDecodes()
	{
		NTMessage big = new NTMessage();
		// A 9000-character body pushes the frame past the 8192-byte limit.
		big.setBody(new String(new char[9000]).replace('\0', 'x'));
		EmbeddedChannel in = decoder();
		try
		{
			// writeInbound throws TooLongFrameException, and nothing is passed on.
			in.writeInbound(frame(2, 50, new NTMessageDTO(big)));
			fail("frame over 8192 bytes accepted");
		}
		catch (TooLongFrameException expected)
		{
		}
		assertNull(in.readInbound());
		// A header-only frame sent after the refused one still decodes.
		in.writeInbound(frame(1, 17, null));
		NTRequest next = in.readInbound();
		assertEquals(17, next.getHeader().getCommandId());
	}
}
