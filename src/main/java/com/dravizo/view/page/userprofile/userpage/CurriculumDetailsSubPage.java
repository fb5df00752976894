/*
 * Shows one user curriculum as a non-selectable list of title/value rows, with the degree name as
 * the page title. initComponents builds an adapter whose rows are drawn through
 * OLLListElementDisplay with multi-line, content-height descriptions. It fills the rows in a fixed
 * order: faculty, degree and program when present, then departments, majors and minors from
 * extra_info, then type, status and year of study. addToAdapter and toString fold each
 * sub-curriculum list into one newline-separated value, and the coded type and status are mapped
 * to localized strings.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum.UserCurriculumExtraInfo.SubCurriculum;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

/**
 * Sub Page that displays details about a User Curriculum.
 */
public class CurriculumDetailsSubPage extends AbstractSubPage {

    /**
     * Set once in the constructor and read both for the title and for every row built in
     * initComponents.
     */
    @NonNull
    private final UserCurriculum curriculum;

    /**
     * Constructor for Curriculum details subpage
     *
     * @param _mainView  the main view
     * @param _curriculum the curriculum
     */
    public CurriculumDetailsSubPage(MainView _mainView, @NonNull UserCurriculum _curriculum) {
        super(_mainView);

        this.curriculum = _curriculum;
    }

    /**
     * adds elements to the array adapter
     * @param _adapter      the adapter
     * @param _titleStringResId     the title String Resource ID
     * @param _list         the list of Sub Curriculum elements
     */
    private static void addToAdapter(OLLArrayAdapter<Tuple2NN<String, String>> _adapter, int _titleStringResId, @NonNull List<SubCurriculum> _list) {
        // Puts a newline before each entry except the first, so there is no leading or trailing
        // newline; entries rendered as "Biology" and "Chemistry(Organic)" give
        // "Biology\nChemistry(Organic)".
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (SubCurriculum subCurriculum : _list) {
            if (first) {
                first = false;
            } else {
                builder.append("\n");
            }

            builder.append(toString(subCurriculum));
        }

        // Adds exactly one row per call, titled by the resource string; callers skip empty lists,
        // but an empty list passed here would still add a row with an empty value.
        _adapter.add(new Tuple2NN<>(_adapter.getContext().getString(_titleStringResId), builder.toString()));
    }


    /**
     *
     * @param academicStatus the academic status, U, G, or P
     * @return the string name of the status
     */
    private String getCurriculumStatusString(String academicStatus) {
        // Maps the one-letter code to a localized label; the comparison is case-sensitive, and
        // equals is called on the literal, so a null code falls through without an exception.
        if ("U".equals(academicStatus)) {
            return controller.getMainActivity().getString(R.string.curriculum_status_undergraduate);
        } else if ("G".equals(academicStatus)) {
            return controller.getMainActivity().getString(R.string.curriculum_status_graduate);
        } else if ("P".equals(academicStatus)) {
            return controller.getMainActivity().getString(R.string.curriculum_status_postgraduate);
        } else {
            // Any other code, including null, yields an empty string, and initComponents still
            // adds the status row with that empty value.
            return "";
        }
    }

    /**
     *
     * @param curriculumType the curriculum type
     * @return the string name of the type
     */
    private String getCurriculumTypeString(int curriculumType) {
        // Only 1 and 2 map to labels, primary and secondary.
        if (curriculumType == 1) {
            return controller.getMainActivity().getString(R.string.curriculum_type_primary);
        } else if (curriculumType == 2) {
            return controller.getMainActivity().getString(R.string.curriculum_type_secondary);
        }

        // Any other value, such as 0 or 3, yields an empty string while the type row is still
        // shown.
        return "";
    }

    /**
     *
     * @param subCurriculum the Sub curriculum object
     * @return the name + concentrations of the Sub Curriculum
     */
    private static String toString(SubCurriculum subCurriculum) {
        // Appends the concentrations in parentheses directly after the name with no space; an
        // empty concentrations list leaves just the name, and the list must be non-null because
        // isEmpty is called on it directly.
        StringBuilder builder = new StringBuilder();

        builder.append(subCurriculum.name);

        if (!subCurriculum.concentrations.isEmpty()) {
            builder.append("(");
            builder.append(Utils.objectCollectionToString(subCurriculum.concentrations));
            builder.append(")");
        }

        return builder.toString();
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CURRICULUM_DETAILS;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_curriculum_details;
    }

    @Override
    protected String getTitleString() {
        // The title comes from the curriculum's degree name rather than a string resource.
        return this.curriculum.degree_name;

    }

    @Override
    protected void initComponents(View _contentView) {

        // The view found under this id is cast to ListView, so the layout must declare a ListView
        // there.
        ListView listView = (ListView) _contentView.findViewById(R.id.subpage_curriculum_details_textview);

        // Each row is a (title, value) pair; the anonymous adapter turns pairs into list element
        // views and reports every position as disabled.
        final OLLArrayAdapter<Tuple2NN<String, String>> adapter = new OLLArrayAdapter<Tuple2NN<String, String>>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
                Tuple2NN<String, String> item = getItem(_position);
                assert item != null;
                SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
                        .setTitle(item.get1())
                        .setLongDescription(item.get2());
                SimpleListElementDisplay.SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter(controller, _convertView, _parent, params);
                // Removes the line limit so a value holding several newline-joined sub-curricula
                // is shown in full.
                viewHolder.longDescriptionTextView.setMaxLines(Integer.MAX_VALUE);

                // 8 dip of vertical padding is converted to pixels for the device density, while
                // left and right padding are kept as they were.
                int paddingInDip = 8;
                int paddingPx = (int) AndroidUtils.dipToPixels(controller.getMainActivity(), paddingInDip);
                viewHolder.rootView.setPadding(viewHolder.rootView.getPaddingLeft(), paddingPx, viewHolder.rootView.getPaddingRight(), paddingPx);

                ViewGroup.LayoutParams layoutParams = viewHolder.rootView.getLayoutParams();
                // Row height follows its content, so multi-line values are not clipped by a fixed
                // height.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.rootView.setLayoutParams(layoutParams);

                return viewHolder.rootView;
            }

            @Override
            protected boolean ollIsEnabled(int _position) {
                return false;
            }
        };

        // Faculty, degree and program rows appear only for non-null, non-empty strings.
        if (!Utils.isStringNullOrEmpty(curriculum.faculty_name)) {
            adapter.add(new Tuple2NN<>(controller.getMainActivity().getString(R.string.curriculum_faculty), curriculum.faculty_name));
        }

        if (!Utils.isStringNullOrEmpty(curriculum.degree_name)) {
            adapter.add(new Tuple2NN<>(controller.getMainActivity().getString(R.string.curriculum_degree), curriculum.degree_name));
        }

        if (!Utils.isStringNullOrEmpty(curriculum.program_name)) {
            adapter.add(new Tuple2NN<>(controller.getMainActivity().getString(R.string.curriculum_program), curriculum.program_name));
        }

        // A null extra_info is skipped entirely; when present, its departments, majors and minors
        // lists must be non-null since isEmpty is called on each, and an empty list adds no row.
        if (curriculum.extra_info != null) {
            if (!curriculum.extra_info.departments.isEmpty()) {
                addToAdapter(adapter, R.string.curriculum_departments, curriculum.extra_info.departments);
            }

            if (!curriculum.extra_info.majors.isEmpty()) {
                addToAdapter(adapter, R.string.curriculum_majors, curriculum.extra_info.majors);
            }

            if (!curriculum.extra_info.minors.isEmpty()) {
                addToAdapter(adapter, R.string.curriculum_minors, curriculum.extra_info.minors);
            }
        }

        // Type and status rows are always added, even when their mapped label is empty.
        adapter.add(new Tuple2NN<>(controller.getMainActivity().getString(R.string.curriculum_type), getCurriculumTypeString(curriculum.curriculum_type)));

        adapter.add(new Tuple2NN<>(controller.getMainActivity().getString(R.string.curriculum_status), getCurriculumStatusString(curriculum.academic_status)));

        // Year of study is shown as its decimal text, so 0 appears as "0".
        if (!Utils.isStringNullOrEmpty(Integer.toString(curriculum.year_of_study))) {
            adapter.add(new Tuple2NN<>(controller.getMainActivity().getString(R.string.curriculum_year_of_study), Integer.toString(curriculum.year_of_study)));
        }

        // Rows appear in the order they were added to the adapter.
        listView.setAdapter(adapter);

    }


}
