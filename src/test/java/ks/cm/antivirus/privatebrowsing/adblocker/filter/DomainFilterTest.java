package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DomainFilterTest {

    private static DomainFilter parsed(String domains) {
        DomainFilter filter = new DomainFilter("text", domains) {
            {
                separator = "\\|";
            }
        };
        filter.getDomainOptions();
        return filter;
    }

    @Test
    public void includedDomainMatchesItselfAndItsSubdomainsOnly() {
        DomainFilter filter = parsed("Example.com.");
        assertTrue(filter.matchesDomain("example.com", null));
        assertTrue(filter.matchesDomain("a.b.example.com", null));
        assertFalse(filter.matchesDomain("other.org", null));
    }

    @Test
    public void aRequestWithoutADocumentDomainMissesASingleIncludedDomain() {
        assertFalse(parsed("example.com").matchesDomain(null, null));
    }

    @Test
    public void excludedDomainsLeaveEveryOtherDomainMatching() {
        DomainFilter filter = parsed("~a.com|~b.com");
        assertFalse(filter.matchesDomain("x.a.com", null));
        assertTrue(filter.matchesDomain("c.com", null));
    }

    @Test
    public void anIncludedDomainBesideExclusionsMakesTheRestMiss() {
        DomainFilter filter = parsed("a.com|~b.a.com");
        assertTrue(filter.matchesDomain("a.com", null));
        assertFalse(filter.matchesDomain("b.a.com", null));
        assertFalse(filter.matchesDomain("c.com", null));
    }
}
