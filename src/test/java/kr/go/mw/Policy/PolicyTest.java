/*
 * Robolectric tests for the campaign list (Policy) and campaign detail (PolicyDetail) screens.
 * They check row text and images, the parameters of list and detail requests, the messages for an
 * empty list and an unknown campaign, and how both screens handle non-JSON and data-less answers.
 * The last test checks that a recycled list row keeps the image of the campaign it now shows.
 * BoardApis.policies is a shared static list the server answers from, so the test that empties it
 * puts its entries back in a finally block.
 */
package kr.go.mw.Policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Dto.BoardDetail;
import kr.go.mw.Popup.MessagePopup;
import java.util.ArrayList;
import java.util.List;

import standin.BoardApis;
import standin.StandInServer;

public class PolicyTest extends AppTest {

    @Test
    public void listsCampaignsWithImagesAndOpensOne() {
        Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
        ListView list = policy.findViewById(R.id.lv_policy);
        // The server holds two campaigns; the adapter fills asynchronously.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("A", server.last("PolicyList.do").get("osType"));
        View row = list.getAdapter().getView(0, null, list);
        // Row text runs title, two summary lines, then date, in that order.
        assertTrue(texts(row), texts(row).startsWith("심폐소생술, 당신의 손으로 생명을\n"
                + "가슴압박은 분당 100~120회, 5cm 깊이로.\n119에 신고하고 자동심장충격기를 요청하세요.\n2024-05-01\n"));
        assertTrue(texts(row), texts(row).contains("128"));
        ImageView image = row.findViewById(R.id.iv_policy);
        // The image loads apart from the row text, so it is waited for separately; 320 is the
        // width of the loaded bitmap.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(320, image.getDrawable().getIntrinsicWidth());

        clickText(list.getAdapter().getView(1, null, list), "응급실은 응급환자에게 양보해 주세요");
        Intent next = nextStarted(policy);
        // The clicked row's id goes to the detail screen as the brdctsno extra, and from there
        // into the detail request.
        assertEquals("302", next.getStringExtra("brdctsno"));
        PolicyDetail detail = Robolectric.buildActivity(PolicyDetail.class, next).setup().get();
        TextView title = detail.findViewById(R.id.tv_policydetail_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("302", server.last("PolicyDetail.do").get("brdctsno"));
        assertEquals("A", server.last("PolicyDetail.do").get("osType"));
        assertEquals("응급실은 응급환자에게 양보해 주세요", title.getText().toString());
        assertEquals("2024-04-12", ((TextView) detail.findViewById(R.id.tv_policydetail_date)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_policydetail_contents)).getText().toString().contains("가까운 병·의원"));
    }

    @Test
    public void noCampaignAndUnknownCampaignShowTheirMessages() {
        // Copied first so the finally block can restore the list for other tests.
        List<JsonObject> campaigns = new ArrayList<>(BoardApis.policies);
        BoardApis.policies.clear();
        try {
            Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
            waitFor(() -> shownDialog() instanceof MessagePopup);
            assertTrue(texts(shownDialog()), texts(shownDialog()).contains("현재 진행중인 캠페인이 없습니다."));
            assertEquals(0, ((ListView) policy.findViewById(R.id.lv_policy)).getAdapter().getCount());
            shownDialog().dismiss();

            // With the list emptied, campaign 301 no longer exists, so the detail screen shows its
            // not-found popup and leaves the title blank.
            Intent intent = new Intent().putExtra("brdctsno", "301");
            PolicyDetail detail = Robolectric.buildActivity(PolicyDetail.class, intent).setup().get();
            waitFor(() -> shownDialog() instanceof MessagePopup);
            assertTrue(texts(shownDialog()), texts(shownDialog()).contains("캠페인을 찾을 수 없습니다."));
            assertEquals("", ((TextView) detail.findViewById(R.id.tv_policydetail_title)).getText().toString());
        } finally {
            BoardApis.policies.addAll(campaigns);
        }
    }

    @Test
    public void brokenAnswersDoNotCrash() {
        // An HTML body is not JSON; both screens must show a popup and keep empty views instead of
        // crashing.
        answerEveryCall("<html>점검 중</html>");
        Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
        waitFor(() -> shownDialog() instanceof MessagePopup);
        assertEquals(0, ((ListView) policy.findViewById(R.id.lv_policy)).getAdapter().getCount());
        shownDialog().dismiss();
        Robolectric.buildActivity(PolicyDetail.class, new Intent().putExtra("brdctsno", "301")).setup();
        waitFor(() -> shownDialog() instanceof MessagePopup);
        shownDialog().dismiss();

        // "0000" without data: an empty list and an empty detail
        answerEveryCall("{\"retCode\":\"0000\",\"msg\":\"정상\"}");
        Policy second = Robolectric.buildActivity(Policy.class).setup().get();
        waitFor(() -> shownDialog() == null);
        assertEquals(0, ((ListView) second.findViewById(R.id.lv_policy)).getAdapter().getCount());
        PolicyDetail detail = Robolectric.buildActivity(PolicyDetail.class, new Intent().putExtra("brdctsno", "301")).setup().get();
        waitFor(() -> shownDialog() == null);
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_policydetail_title)).getText().toString());
    }

    @Test
    public void recycledRowKeepsTheImageOfItsNewCampaign() {
        Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
        BoardDetail first = new BoardDetail();
        BoardDetail second = new BoardDetail();
        first.imgSrc = StandInServer.base() + "/images/policy/301.png";
        second.imgSrc = StandInServer.base() + "/images/policy/302.png";
        // PolicyAdapter is an inner class, so it is created through the activity instance.
        Policy.PolicyAdapter adapter = policy.new PolicyAdapter(policy, R.layout.policy_row, new ArrayList<>(List.of(first, second)));
        ListView list = policy.findViewById(R.id.lv_policy);
        // Loading for position 1 first, so second.img is already cached when the row is reused.
        adapter.getView(1, null, list);
        waitFor(() -> second.img != null);

        // the row is reused for the second campaign before the first one's image arrives
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        waitFor(() -> first.img != null);
        ImageView image = row.findViewById(R.id.iv_policy);
        // The late first image must not overwrite the row, which still shows the second campaign's
        // exact bitmap.
        assertSame(second.img, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
