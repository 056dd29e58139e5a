// Stand-in for the card gateway (Authorize.Net Accept), a billing service that can't be had here.
// The stand-in backend hands it the opaque payment data the app got for a card and an amount to
// charge; it says whether the amount was paid.
package stubs.gateway;

import java.math.BigDecimal;

/**
 * Charges the opaque payment data (data descriptor and data value, as the gateway's client SDK
 * issues them for a card) for an amount in US dollars.
 */
public interface Gateway {

    /** Returns true when the amount was paid, false when the charge was declined. */
    boolean charge(String dataDescriptor, String dataValue, BigDecimal amount);
}
