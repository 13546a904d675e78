/**
 * Stand-in for the SMS billing start of the phone's operator. The game makes one at start-up
 * and calls nothing on it, so it holds nothing and sends nothing.
 */
public final class SmsBootstrap {
}
