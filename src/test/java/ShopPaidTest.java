/*
 * Replaces the sms connection with reflection proxies, so that each purchase SMS is captured
 * instead of going out. It then buys each of the five shop items and checks what each one grants.
 * The send proxy blocks on a semaphore, which lets buy() observe the sending state before it
 * releases the send. Sent texts are collected in order, so later asserts can index them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/* J14, paid: the one test that makes the purchase SMS succeed, with its own sms connection. */
public class ShopPaidTest
{
    /**
     * The semaphore starts with no permits, so every send() blocks until buy() releases exactly
     * one.
     */
    static final Semaphore gate = new Semaphore(0);
    /**
     * A synchronized list: the sending thread adds to it and the test reads it.
     */
    static final List<String> sent = new Vector<String>();

    static Object proxy(Class<?> type, InvocationHandler h)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h);
    }

    static Object textMessage()
    {
        final String[] text = new String[1];
        // Keeps the last setPayloadText argument in a one-element array and returns it from every
        // other call, so getPayloadText reads it back.
        return proxy(TextMessage.class, (p, m, a) -> m.getName().equals("setPayloadText") ? text[0] = (String)a[0] : text[0]);
    }

    static Object connection(String url)
    {
        // newMessage hands back a fresh capturing message. send waits for a permit, then records
        // the url and the text. Every other method returns null.
        return proxy(MessageConnection.class, (p, m, a) -> {
            if(m.getName().equals("newMessage"))
                return textMessage();
            if(m.getName().equals("send"))
            {
                gate.acquire();
                sent.add(url + " " + ((TextMessage)a[0]).getPayloadText());
            }
            return null;
        });
    }

    static int state()
    {
        // Reads the dialog's private state field by reflection: 2 while sending, 3 after success.
        return ((Number)Emulator.field(GameScreen.dialog, "state")).intValue();
    }

    static void buy(int key, int confirm)
    {
        // Key 35 ('#') opens the shop as screenMode 2. Item keys '1' to '5' are 49 to 53, so
        // screenMode key - 46 runs from 3 to 7; for example, 49 gives 3.
        Emulator.press(35);
        Emulator.waitFor(2000, () -> GameScreen.screenMode == 2);
        Emulator.press(key);
        Emulator.waitFor(2000, () -> GameScreen.screenMode == key - 46);
        Emulator.press(confirm);
        Emulator.waitFor(2000, () -> state() == 2); // 正在发送短消息 while send() runs
        // While send() is still blocked, the screen stays on the item's page.
        assertEquals(key - 46, GameScreen.screenMode);
        // Lets the blocked send() finish. The dialog should then reach state 3, and a second
        // confirm returns to screenMode 0.
        gate.release();
        Emulator.waitFor(2000, () -> state() == 3);
        Emulator.press(confirm);
        Emulator.waitFor(2000, () -> GameScreen.screenMode == 0);
    }

    @Test
    public void eachPurchaseIsAppliedOnceTheSmsIsSent()
    {
        Emulator.startNewGame();
        // Registers a proxy delegate for the sms scheme. Its open returns a capturing connection
        // for the url it is given.
        ImplFactory.registerGCF("sms", proxy(ConnectorDelegate.class, (p, m, a) -> m.getName().equals("open") ? connection((String)a[0]) : null));
        int arrows = GameState.arrows;

        buy(49, Emulator.LEFT_SOFT);
        assertEquals(arrows + 5, GameState.arrows);
        // The text carries the descriptor's SMS-Channel and SMS-GameId.
        assertEquals("sms://33000015 YXBY15 000000 IF3", sent.get(0));

        // Confirming alternates between the left soft key and 53 ('5'), so both confirm keys get
        // exercised.
        buy(50, 53);
        assertEquals(1, GameState.bottomCount);
        assertEquals(1, GameState.blueDiamonds);
        assertTrue(GameState.isStageFlagSet(8));

        buy(51, Emulator.LEFT_SOFT);
        assertEquals(1, GameState.midCount);
        assertEquals(1, GameState.greenDiamonds);
        assertTrue(GameState.isStageFlagSet(4));

        buy(52, 53);
        assertEquals(1, GameState.topCount);
        assertEquals(1, GameState.redDiamonds);
        assertTrue(GameState.isStageFlagSet(0));

        Player2.health2 = 100; // a hurt player, so that the refill shows
        buy(53, Emulator.LEFT_SOFT);
        assertEquals(255, Player2.health2);
        // On failure the assertion message is the captured text itself.
        assertTrue(sent.get(4), sent.get(4).endsWith(" IF12"));
    }
}
