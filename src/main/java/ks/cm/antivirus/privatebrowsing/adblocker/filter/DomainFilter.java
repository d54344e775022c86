/*
 * Restricts a filter to the documents of certain domains. A separator-delimited domain list, with
 * "~" marking excluded domains, is parsed lazily into a map from domain to include flag, plus an
 * empty-string key holding the default for unlisted domains. matchesDomain then walks from the
 * full host up through its parent domains until an entry is found. ElementFilter sets the
 * separator and trailing-dot options before the map is built, and filters read from a buffer
 * arrive with the map already read.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomainFilter extends Filter {

    public static final Pattern trailingDotsPattern = Pattern.compile("\\.+$");

    /**
     * Shared by all instances and reset with each input before use.
     */
    private static final Matcher trailingDotsMatcher = trailingDotsPattern.matcher("");

    private boolean enabled = true;

    /**
     * Unparsed domain list; set to null once the multi-domain form has been parsed into
     * domainOptions.
     */
    private String rawDomains;

    private Map<String, Boolean> domainOptions;

    protected String separator;

    protected boolean stripTrailingDots = true;

    protected boolean upperCase = false;

    /**
     * Upper-case content type names; when set, matchesDomain rejects any type not listed.
     */
    protected List<String> includedTypes;

    public DomainFilter(String text, String domains) {
        super(text);
        rawDomains = domains;
    }

    public DomainFilter(ByteBuffer buffer) {
        super(buffer);
        rawDomains = BufferReader.readStringRef(buffer, getText());
        includedTypes = BufferReader.readStringList(buffer, getText());
        domainOptions = BufferReader.readBooleanMap(buffer, getText());
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean matchesRequest(String url, String type, String docDomain, Boolean thirdParty,
            String sitekey) {
        return false;
    }

    /**
     * Returns the cached map when present, and null when there is neither a map nor a raw list.
     * separator must be non-null here, since split treats it as a regex. A single non-excluded
     * domain gives just {domain: true} with no default entry, so unlisted domains end up false in
     * matchesDomain.
     */
    public Map<String, Boolean> getDomainOptions() {
        if (domainOptions != null) {
            return domainOptions;
        }
        if (rawDomains != null) {
            String domains = rawDomains;
            if (!upperCase) {
                domains = domains.toLowerCase();
            }

            String[] parts = domains.split(separator);
            if (parts.length == 1 && !TextUtils.isEmpty(parts[0]) && parts[0].charAt(0) != '~') {
                if (stripTrailingDots) {
                    parts[0] = trailingDotsMatcher.reset(parts[0]).replaceFirst("");
                }

                if (domainOptions == null) {
                    domainOptions = new ArrayMap<String, Boolean>();
                }

                domainOptions.put(parts[0], true);
                return domainOptions;
            }
            // Becomes true as soon as one included domain is seen, and the stored default is its
            // negation. For "a.com,~b.com" the map is {a.com: true, b.com: false, "": false}; for
            // "~b.com" alone it is {b.com: false, "": true}.
            boolean defaultValue = false;
            for (int i = 0; i < parts.length; i++) {
                String domain = parts[i];
                if (!TextUtils.isEmpty(domain)) {
                    if (stripTrailingDots) {
                        domain = trailingDotsMatcher.reset(domain).replaceFirst("");
                    }

                    if (!TextUtils.isEmpty(domain)) {
                        boolean value = true;
                        if (domain.charAt(0) == '~') {
                            value = false;
                            domain = domain.substring(1);
                        } else {
                            defaultValue = true;
                        }

                        if (domainOptions == null) {
                            domainOptions = new ArrayMap<String, Boolean>();
                        }

                        domainOptions.put(domain, value);
                    }
                }
            }

            /**
             * If the filter only has exception domains (e.g. @@||example.com^$document,domain=~example.com)
             * then we automatically exclude everything that's not listed (i.e. it's treated as if it had
             * domain=~example.com|~foo|~bar|etc...). But if it has at least one restricted domain (e.g.
             * &domain=example.com), then all bets are off.
             */
            if (domainOptions == null) {
                domainOptions = new ArrayMap<>();
            }
            domainOptions.put("", !defaultValue);
            rawDomains = null;
        }

        return domainOptions;
    }

    /**
     * With no parsed map, any domain matches once the type check passes. Otherwise each step looks
     * the name up and then drops the leftmost label: "x.example.com" tries x.example.com,
     * example.com and com, then the "" default. A null domain uses the default directly.
     */
    public boolean matchesDomain(String domain, String type) {
        if (includedTypes != null && (type == null || !includedTypes.contains(type.toUpperCase()))) {
            return false;
        }

        if (domainOptions == null) {
            return true;
        }

        if (domain != null) {
            if (stripTrailingDots) {
                Matcher m = trailingDotsMatcher.reset(domain);
                domain = m.replaceFirst("");
            }

            if (upperCase) {
                domain = domain.toUpperCase();
            }

            while (true) {
                Boolean value = domainOptions.get(domain);
                if (value != null) {
                    return value;
                }

                int index = domain.indexOf(".");
                if (index < 0) {
                    if (domainOptions.containsKey("") && domainOptions.get("")) {
                        return true;
                    }

                    return false;
                }

                domain = domain.substring(index + 1);
            }
        }

        return Boolean.TRUE.equals(domainOptions.get(""));
    }

}
