// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

/** Fired when a player chats; a denied result keeps the message from being sent on. */
public final class PlayerChatEvent {
    private final Player player;
    private ChatResult result = ChatResult.allowed();

    public PlayerChatEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public ChatResult getResult() {
        return result;
    }

    public void setResult(ChatResult result) {
        this.result = result;
    }

    public static final class ChatResult {
        private final boolean allowed;

        private ChatResult(boolean allowed) {
            this.allowed = allowed;
        }

        public static ChatResult allowed() {
            return new ChatResult(true);
        }

        public static ChatResult denied() {
            return new ChatResult(false);
        }

        public boolean isAllowed() {
            return allowed;
        }
    }
}
