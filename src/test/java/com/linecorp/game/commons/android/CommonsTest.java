/*
 * Unit tests for two helpers. The first covers LGEnsure's null substitution, its Optional wrapping
 * and its assertion. The second covers LGFuse's order rule: then needs a done first call, first
 * needs a prior defuse, and a refused first call counts against the fuse.
 */
package com.linecorp.game.commons.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.junit.Test;

public class CommonsTest {

    /**
     * A Callable returning ok, shared by every fuse call so that returned values can be compared.
     */
    private static final Callable<String> OK = new Callable<String>() {
        @Override
        public String call() {
            return "ok";
        }
    };

    @Test
    public void ensureSubstitutesAndAsserts() {
        assertEquals("a", LGEnsure.notNull("a", "b"));
        assertEquals("b", LGEnsure.notNull(null, "b"));
        assertFalse(LGEnsure.optional(null).isPresent());
        assertEquals("a", LGEnsure.optional("a").get());
        try {
            LGEnsure.assertNotNull(null);
            fail();
        } catch (Error expected) {
            assertEquals("non null assert failed!", expected.getMessage());
        }
    }

    @Test
    public void fuseRunsFirstOnceAfterDefuse() throws Exception {
        LGFuse fuse = new LGFuse();
        try {
            fuse.then(OK);
            fail();
        } catch (LGFuse.MissingFirstCall expected) {
        }
        // Calling first before defuse throws NotDefusedYet.
        try {
            fuse.first(OK);
            fail();
        } catch (LGFuse.NotDefusedYet expected) {
        }
        // the refused first call has used the fuse up
        fuse.defuse();
        try {
            // Defusing afterwards does not restore the fuse, so first now throws
            // FirstCallAlreadyDone.
            fuse.first(OK);
            fail();
        } catch (LGFuse.FirstCallAlreadyDone expected) {
        }

        // A fuse defused before its first call runs first and then then; both return the
        // callable's value.
        LGFuse fresh = new LGFuse();
        fresh.defuse();
        assertEquals("ok", fresh.first(OK));
        assertTrue(fresh.isFirstDone());
        assertEquals("ok", fresh.then(OK));
    }
}
