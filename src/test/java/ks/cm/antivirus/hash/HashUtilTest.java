package ks.cm.antivirus.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class HashUtilTest {

    @Test
    public void digestIsAStableHexHashThatTellsAnswersApart() {
        String answer = HashUtil.digestString("6/15");
        assertEquals(64, answer.length());
        assertEquals(answer, HashUtil.digestString("6/15"));
        assertNotEquals(answer, HashUtil.digestString("6/16"));
    }
}
