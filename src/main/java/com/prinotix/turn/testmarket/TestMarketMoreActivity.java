/*
 * Lets the user pick a grade, then a subject, and shows the matching papers in a
 * TestMarketFragment. Grades load on a worker thread and become radio buttons whose ids are list
 * index plus one. Checking a grade rebuilds the subject buttons from that grade's items, and
 * checking a subject replaces the fragment. Auto-checking the first button in each group chains
 * these steps, so the first grade's first subject appears as soon as the data loads.
 */
package com.prinotix.turn.testmarket;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dto.TestMarketGradeSubjectBean;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.fragment.mian.TestMarketFragment;
import com.prinotix.turn.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多试卷：按年级、科目分类浏览
 */
public class TestMarketMoreActivity extends ParentActivity {

    private RadioGroup gradeGroup;
    private RadioGroup subjectGroup;
    /**
     * Starts empty and is replaced by the server's rows; the grade listener indexes it with
     * checkedId - 1.
     */
    private List<TestMarketGradeSubjectBean.RowsBean> grades = new ArrayList<>();
    /**
     * The grade whose subjects are on screen; showSubjects sets it before any subject can be
     * checked.
     */
    private TestMarketGradeSubjectBean.RowsBean grade;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_market_more);
        setTitleBarText("更多试卷");
        gradeGroup = (RadioGroup) findViewById(R.id.rg_grade);
        subjectGroup = (RadioGroup) findViewById(R.id.rg_subject);
        gradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids start at 1, so the -1 reported by clearCheck is ignored; id 3 maps to
                // grades.get(2).
                if (checkedId > 0) showSubjects(grades.get(checkedId - 1));
            }
        });
        subjectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId > 0) showPapers(grade.getItem().get(checkedId - 1));
            }
        });
        loadGradeSubjects();
    }

    private void loadGradeSubjects() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final TestMarketGradeSubjectBean result = HttpRequest.getInstance().getTestMarketGradeSubjects("");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result or missing rows leaves both groups empty and shows only
                        // the toast.
                        if (result == null || result.getRows() == null) {
                            UIUtils.toast("加载数据出错");
                            return;
                        }
                        // Reassigned only on the main thread, where the listener reads it.
                        grades = result.getRows();
                        for (int i = 0; i < grades.size(); i++) {
                            gradeGroup.addView(createButton(i + 1, grades.get(i).getName()));
                        }
                        // Checking here fires the grade listener and shows the first grade's
                        // subjects.
                        if (grades.size() > 0) gradeGroup.check(1);
                    }
                });
            }
        });
    }

    private RadioButton createButton(int id, String text) {
        RadioButton button = new RadioButton(this);
        button.setId(id);
        button.setText(text);
        return button;
    }

    private void showSubjects(TestMarketGradeSubjectBean.RowsBean row) {
        // Runs before the buttons are removed; the -1 it reports is ignored by the subject
        // listener.
        subjectGroup.clearCheck();
        // Set before check(1) so the subject listener reads this grade's items.
        grade = row;
        subjectGroup.removeAllViews();
        for (int i = 0; i < row.getItem().size(); i++) {
            subjectGroup.addView(createButton(i + 1, row.getItem().get(i).getName()));
        }
        if (row.getItem().size() > 0) subjectGroup.check(1);
    }

    /**
     * 按所选年级、科目列出试卷（TestMarketFragment 读取 KEY_GRADE_SUBJECT）
     */
    private void showPapers(TestMarketGradeSubjectBean.RowsBean.ItemBean subject) {
        // A fresh row that carries the grade code and only the chosen subject, so the fragment
        // gets exactly one grade-subject pair.
        TestMarketGradeSubjectBean.RowsBean gradeSubject = new TestMarketGradeSubjectBean.RowsBean();
        gradeSubject.setCode(grade.getCode());
        List<TestMarketGradeSubjectBean.RowsBean.ItemBean> item = new ArrayList<>();
        item.add(subject);
        gradeSubject.setItem(item);

        Bundle bundle = new Bundle();
        bundle.putSerializable(TestMarketFragment.GRADE_SUBJECT_KEY, gradeSubject);
        TestMarketFragment fragment = new TestMarketFragment();
        fragment.setArguments(bundle);
        // replace drops the previous list, so only the current selection is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_test_market_more, fragment).commit();
    }
}
