import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
	/**
	 * Screen states; IDLE is reached from WAITING when payment succeeded without sending.
	 */
	private static final byte WAITING = 1;
	private static final byte SENDING = 2;
	private static final byte SUCCESS = 3;
	private static final byte FAILED = 4;
	private static final byte IDLE = 5;
	
	private String url;
	private String text;
	/**
	 * Written by the sending thread and read by update and draw, hence volatile.
	 */
	private volatile byte state;
	private String[] promptLines;
	private String leftText;
	private String rightText;
	private short scrollY;
	/**
	 * Value scrollY is reset toward when the prompt has scrolled fully off.
	 */
	private short startY;
	private static SmsSender instance;
	
	private SmsSender()
	{
		reset();
	}
	
	/**
	 * Later calls reset the shared instance, discarding the previous message, prompt and state.
	 */
	public static final SmsSender getInstance()
	{
		if(instance == null)
		{
			instance = new SmsSender();
		}
		else
		{
			instance.reset();
		}
		
		return instance;
	}
	
	public final void reset()
	{
		this.url = null;
		this.text = null;
		this.state = WAITING;
		if(this.promptLines != null)
		{
			// The array is the one handed to setPrompt, not a copy, so the caller's elements are
			// nulled too.
			for(int idx = 0; idx < this.promptLines.length; idx++)
			{
				this.promptLines[idx] = null;
			}
			this.promptLines = null;
		}
		this.rightText = null;
		this.leftText = null;
		this.scrollY = 0;
	}
	
	public final synchronized void setMessage(String addr, String text)
	{
		Log.assertTrue(addr != null && !addr.equals(""), "address format error!");
		Log.assertTrue(text != null && !text.equals(""), "message format error!");
		
		Log.logMessage("[SMS] Address: " + addr);
		// Stored as a connection URL for Connector.open in run.
		this.url = "sms://" + addr;
		
		Log.logMessage("[SMS] " + text);
		this.text = text;
	}
	
	public final synchronized void setPrompt(String[] promptLines, int startY, String leftText, String rightText)
	{
		Log.assertTrue(promptLines != null, "prompt string error!");
		
		this.promptLines = promptLines;
		// Scrolling starts at startY.
		this.startY = this.scrollY = (short)startY;
		this.leftText = leftText;
		this.rightText = rightText;
	}
	
	public final byte update(boolean isKeyPressed, boolean isPaymentSuccess)
	{
		byte result = 0;
		switch(this.state)
		{
		case WAITING:
			if(isKeyPressed)
			{
				// The message is sent on a background thread
				this.state = SENDING;
				Thread sender = new Thread(this);
				sender.start();
			}
			else if(isPaymentSuccess)
			{
				this.state = IDLE;
			}
			break;
			
		case SENDING:
			// Each call during sending sleeps 200 ms on the caller's thread until run changes the
			// state.
			try {Thread.sleep(200);} catch(InterruptedException e) {}
			break;
			
		case SUCCESS:
			if(isKeyPressed)
			{
				result = 1;
			}
			break;
			
		case FAILED:
			if(isKeyPressed)
			{
				result = 2;
			}
			break;
			
		case IDLE:
			result = 3;
			break;
		}
		return result;
	}
	
	/**
	 * Any exception while opening or sending ends in FAILED; the finally block closes a connection
	 * that was opened either way.
	 */
	public final void run()
	{
		MessageConnection connection = null;
		try
		{
			connection = (MessageConnection)Connector.open(this.url);
			TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(this.text);
			connection.send(message);
			this.state = SUCCESS;
			Log.logMessage("[SMS] SMS send successfully :)");
		}
		catch(Exception e)
		{
			this.state = FAILED;
			Log.logMessage("[SMS] SMS send error!");
		}
		finally
		{
			if(connection != null)
			{
				try
				{
					connection.close();
				}
				catch(IOException e)
				{
					Log.logMessage("[SMS] Close SMS connection error caught!");
				}
			}
		}
	}
	
	public final void draw(Graphics graphics, GameScreen gameScreen, int top, int canvasWidth, int canvasHeight, boolean isPlatform)
	{
		// Each drawing case sets the small font and restores this one when done.
		Font defaultFont = graphics.getFont();
		Font font = GameScreen.smallFont;
		int lineHeight = font.getHeight() + 2;
		
		switch(this.state)
		{
		case WAITING:
			graphics.setClip(0, 0, canvasWidth, canvasHeight);
			graphics.setFont(font);
			graphics.setColor(0x5C3A1D);
			// Centers the block vertically: height 208, four lines of 16 px gives (208 - 64) >> 1
			// = 72.
			int startLineY = canvasHeight - this.promptLines.length * lineHeight >> 1;
			// Only lines that fit fully above the soft key row are drawn
			for(int lineIdx = 0; lineIdx < this.promptLines.length; lineIdx++)
			{
				if(startLineY + lineHeight <= 0)
				{
					if(lineIdx == this.promptLines.length - 1)
					{
						break;
					}
					else
					{
						startLineY += lineHeight;
						continue;
					}
				}
				else if(startLineY + lineHeight * 2 > canvasHeight)
				{
					startLineY += lineHeight;
				}
				else
				{
					graphics.drawString(this.promptLines[lineIdx], canvasWidth >> 1, startLineY, Graphics.TOP | Graphics.HCENTER);
					startLineY += lineHeight;
				}
			}
			if(this.scrollY + this.promptLines.length * lineHeight <= 0)
			{
				this.scrollY = (short)(this.startY - (lineHeight << 1));
			}
			graphics.setColor(0xFFFF00);
			int leftTextWidth = this.leftText == null ? 0 : font.stringWidth(this.leftText);
			// isPlatform puts leftText at the left edge and rightText at the right; otherwise they
			// swap sides.
			int leftTextX = isPlatform ? 2 : canvasWidth - leftTextWidth - 2;
			if(this.leftText != null && this.leftText.length() > 0)
			{
				graphics.drawString(this.leftText, leftTextX, canvasHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			int rightTextWidth = this.rightText == null ? 0 : font.stringWidth(this.rightText);
			int rightTextX = isPlatform ? canvasWidth - rightTextWidth - 2 : 2;
			if(this.rightText != null && this.rightText.length() > 0)
			{
				graphics.drawString(this.rightText, rightTextX, canvasHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			graphics.setFont(defaultFont);
			break;
			
		case SENDING:			
			graphics.setClip(0, 0, canvasWidth, canvasHeight);
			graphics.setFont(font);
			graphics.setColor(0x5C3A1D);
			// Two lines centered vertically, each centered horizontally by its own width.
			startLineY = canvasHeight - (lineHeight << 1) >> 1;
			graphics.drawString("正在发送短消息", canvasWidth - font.stringWidth("正在发送短消息") >> 1, startLineY, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("请稍候...", canvasWidth - font.stringWidth("请稍候...") >> 1, startLineY + lineHeight, Graphics.TOP | Graphics.LEFT);
			graphics.setFont(defaultFont);
			break;
			
		case SUCCESS:
		case FAILED:
			graphics.setClip(0, 0, canvasWidth, canvasHeight);
			graphics.setFont(font);
			graphics.setColor(0x5C3A1D);
			final String SUCCESS_STRING = "祝贺您，功能已经开启，祝您玩的愉快！";
			final String FAILED_STRING = "短信发送失败";
			final String statusString = this.state == SUCCESS ? SUCCESS_STRING : FAILED_STRING;
			// Split on '^' and wrapped to the width less 40 px.
			String[] lines = GameScreen.splitLines(statusString, '^', canvasWidth - 40, font);
			startLineY = canvasHeight - lines.length * lineHeight >> 1;
			for(int lineIdx = 0; lineIdx < lines.length; lineIdx++)
			{
				int startLineX = canvasWidth - font.stringWidth(lines[lineIdx]) >> 1;
				graphics.drawString(lines[lineIdx], startLineX, startLineY, Graphics.TOP | Graphics.LEFT);
				startLineY += lineHeight;
			}
			// Result screens show only leftText.
			graphics.setColor(0xFFFF00);
			leftTextWidth = this.leftText == null ? 0 : font.stringWidth(this.leftText);
			leftTextX = isPlatform ? 2 : canvasWidth - leftTextWidth - 2;
			if(this.leftText != null && this.leftText.length() > 0)
			{
				graphics.drawString(this.leftText, leftTextX, canvasHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			graphics.setFont(defaultFont);
			break;
			
		case IDLE:			
			break;
		}
	}
}
