// Stand-in for the card gateway (Authorize.Net Accept), a billing service that can't be had here.
// This default one takes no money: every charge is answered unpaid (declined).
package stubs.gateway;

import java.math.BigDecimal;

/** The gateway the stand-in backend uses unless a test installs another: it declines every charge. */
public class DecliningGateway implements Gateway {

    @Override
    public boolean charge(String dataDescriptor, String dataValue, BigDecimal amount) {
        return false;
    }
}
