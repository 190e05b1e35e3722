package com.dorvano.core.utilities;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

import databinding.ActivityLayoutBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiRoleHandlerTest {
    @Test
    public void layoutInsetsSizeEachCornerLikeTheEdgesBesideIt() {
        ConstraintLayout root = (ConstraintLayout) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_base, null);
        ActivityLayoutBinding binding = new ActivityLayoutBinding(root, root.findViewById(R.id.bottom_edge),
                root.findViewById(R.id.bottom_left_corner), root.findViewById(R.id.bottom_right_corner),
                (FrameLayout) root.findViewById(R.id.content_layout), root.findViewById(R.id.left_edge),
                root.findViewById(R.id.right_edge), root.findViewById(R.id.top_edge),
                root.findViewById(R.id.top_left_corner), root.findViewById(R.id.top_right_corner));
        new MultiRoleHandler(14).a_5(binding);
        binding.leftEdge.getLayoutParams().width = 30;
        binding.rightEdge.getLayoutParams().width = 40;
        binding.topEdge.getLayoutParams().height = 20;
        binding.bottomEdge.getLayoutParams().height = 50;

        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 800);

        assertEquals(30, binding.topLeftCorner.getWidth());
        assertEquals(20, binding.topLeftCorner.getHeight());
        assertEquals(40, binding.bottomRightCorner.getWidth());
        assertEquals(50, binding.bottomRightCorner.getHeight());
        assertEquals(30, binding.contentLayout.getLeft());
        assertEquals(750, binding.contentLayout.getBottom());
    }
}
