/*
 * Lists score rows, each with a title and a SeekBar whose secondary progress shows the score. When
 * AppConfig has the no-score wording turned on, a zero score swaps the bar for a zero-score
 * layout. A tap on the missing-score icon opens a dialog explaining the missing score, and an
 * optional messages list makes the info icon show that row's message as a toast.
 */
package com.melriro.telematics.view.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.screens.ConfirmDialogBuilder;

import java.util.List;

public class MissingScoreAdapter extends RecyclerView.Adapter<MissingScoreAdapter.MissingScoreViewHolder> {
    Context context;
    List<String> titles;
    List<Integer> progresses;
    List<String> messages;

    /**
     * The three-argument form passes null messages, so no toast listener is attached.
     */
    public MissingScoreAdapter(Context context, List<String> titles, List<Integer> progresses) {
        this(context, titles, progresses, null, null);
    }

    public MissingScoreAdapter(Context context, List<String> titles, List<Integer> progresses, List<Integer> extended, List<String> messages) {
        this.context = context;
        this.titles = titles;
        this.progresses = progresses;
        this.messages = messages;
    }

    /**
     * Builds a dialog with the score-not-available title, the explanation text and a single OK
     * button, with cancelling turned off.
     */
    private void showMissingScoreExplanation(Context context) {
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(context);
        dialogBuilder.setTitleRes(StringResourceIds.score_not_available);
        dialogBuilder.setMessageRes(StringResourceIds.missing_score_explanation);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOkButton();
        dialogBuilder.show();
    }

    @Override
    public void onBindViewHolder(final MissingScoreViewHolder holder, int position) {
        holder.title.setText(titles.get(position));
        // Score entries must be non-null; they are unboxed here and again in the zero check below.
        holder.progressBar.setSecondaryProgress(progresses.get(position));
        if (messages != null) {
            holder.icon.setVisibility(View.GONE);

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is looked up by the row's position at tap time, so messages must
                    // line up with titles.
                    Toast.makeText(context, messages.get(holder.getAdapterPosition()), Toast.LENGTH_LONG).show();
                }
            });
        }

        Boolean isShowNoScoreWording = AppConfig.getInstance(context).isNoScoreWordingShown();

        // With the wording on, progresses [0, 40] gives row 0 the zero-score layout and row 1 the
        // bar; with it off, row 0 shows an empty bar.
        if (progresses.get(position) == 0 && isShowNoScoreWording) {
            holder.progressBar.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.zeroScoreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.zeroScoreLayout.setVisibility(View.GONE);
        }

        // Set on each bind, replacing the listener from the row's previous use.
        holder.missingScoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMissingScoreExplanation(context);
            }
        });
    }

    @Override
    public MissingScoreAdapter.MissingScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_score_progress, parent, false);
        return new MissingScoreViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count is titles.size() and is zero only when progresses is null; titles must
        // then be non-null and no longer than progresses.
        return progresses != null ? titles.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated row, so later binds reuse them.
     */
    class MissingScoreViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        SeekBar progressBar;
        RelativeLayout zeroScoreLayout;
        ImageView missingScoreIcon;

        public MissingScoreViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(ViewIds.title);
            icon = (ImageView) itemView.findViewById(ViewIds.icon);
            progressBar = (SeekBar) itemView.findViewById(ViewIds.progress_bar);
            zeroScoreLayout = (RelativeLayout) itemView.findViewById(ViewIds.zeroScoreLayout);
            RelativeLayout scoreLayout = (RelativeLayout) itemView.findViewById(ViewIds.scoreLayout);
            missingScoreIcon = (ImageView) itemView.findViewById(ViewIds.logbook_item_score_wtw_img_missing_score);
        }
    }
}
