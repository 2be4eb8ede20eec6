/*
 * Checks the query strings that feedback answers produce through toQuery(). A choice answer lists
 * the chosen options as one-based indexes (true at 0 and 2 gives 1%2C3) and their texts joined by
 * an encoded comma. In those texts, commas and backslashes are escaped with a backslash, and &, =,
 * + and % are percent-encoded. CROSS_PRESSED gives answers=-1 with no text.
 */
package vigo.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPayloadTest {

    @Test
    public void answersBecomeQueryParameters() {
        FeedbackPayload choice = new ChoiceAnswer(Arrays.asList(true, false, true), Arrays.asList("slow, again", "b", "c\\d"),
                ChoiceAnswer.AnswerMode.DEFAULT, "s1");
        assertEquals("&answers=1%2C3&answer_text=slow\\, again%2Cc\\\\d&scenario=s1", choice.toQuery());
        assertEquals("&answers=1&answer_text=a %26 b%3D1%2B1 %25&scenario=s1",
                new ChoiceAnswer(Arrays.asList(true), Arrays.asList("a & b=1+1 %"), ChoiceAnswer.AnswerMode.DEFAULT, "s1").toQuery());
        assertEquals("&answers=-1&scenario=s1",
                new ChoiceAnswer(Arrays.asList(true), Arrays.asList("a"), ChoiceAnswer.AnswerMode.CROSS_PRESSED, "s1").toQuery());
        assertEquals("&rate=4", new RateAnswer(4, "").toQuery());
        assertEquals(Integer.valueOf(4), new RateAnswer(4, "").getRating());
        assertEquals("&location=true&scenario=l1&type=video", new ScenarioQuery(true, "l1", "video").toQuery());
    }
}
