package model.app;

/**
 * A channel from one actor to another. Building it joins the two actors: it
 * becomes a destination channel of its source and a source channel of its
 * destination.
 */
public class Channel {
    private final Actor srcActor;
    private final Actor dstActor;
    private final Port chanDstPort;
    private final int initialTokens;
    private int token;

    /**
     * Constructing is enough to wire the channel into both actors; building the same channel twice
     * adds it twice.
     */
    public Channel(Actor srcActor, Actor dstActor, int dstPortRate, int initialTokens) {
        this.srcActor = srcActor;
        this.dstActor = dstActor;
        this.chanDstPort = new Port(dstPortRate);
        this.initialTokens = initialTokens;
        srcActor.getDstChannels().add(this);
        dstActor.getSrcChannels().add(this);
    }

    public Actor getSrcActor() {
        return srcActor;
    }

    public Actor getDstActor() {
        return dstActor;
    }

    public Port getChanDstPort() {
        return chanDstPort;
    }

    /**
     * token stays 0 until this is called; each call resets it to the initial count.
     */
    public void initToken() {
        token = initialTokens;
    }

    public int getToken() {
        return token;
    }
}
