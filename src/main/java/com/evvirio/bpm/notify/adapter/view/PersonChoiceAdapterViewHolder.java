/*
 * Shows one selectable person row, with a checkmark, avatar, name, user id and department. Its
 * layout and view fields are bound through the annotations. show fills the row from a Person,
 * checks whether that person is in the selection map, and stores the id and model on the view as
 * tags.
 */
package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.Utils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.Person;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.personchoice_item)
public class PersonChoiceAdapterViewHolder extends LinearLayout {
	@ViewById(R.id.ivChoice)
	public ImageView ivChoice;
	@ViewById(R.id.ivHeader)
	public SimpleDraweeView ivHeader;
	@ViewById(R.id.tvUsername)
	public TextView tvUsername;
	@ViewById(R.id.tvUid)
	public TextView tvUid;
	@ViewById(R.id.tvDepart)
	public TextView tvDepart;
	private String mAppUrl;

	public PersonChoiceAdapterViewHolder(Context context) {
		super(context);
		// Read once at construction, so the row keeps using this server URL even if the session
		// value changes later.
		mAppUrl = AppSession.getInstance().getServerUrl();
	}

	public void show(Person model, SparseArray<Person> check) {
		tvUid.setText(model.getUserid());
		tvUsername.setText(model.getName());
		tvDepart.setText(model.getOrgname());
		// The selection map is keyed by person id. Any non-null entry shows the ok icon, and a
		// missing entry shows the none icon.
		ivChoice.setImageResource(check.get(model.getId()) != null ? R.drawable.ok
				: R.drawable.none);
		String url = mAppUrl + model.getPhoto();
		// The v parameter is the MD5 of id and userid joined by a dot. For example, id 7 and
		// userid "abc" hash the string "7.abc", so the URL changes only when either value changes.
		url += String.format("&v=%s",
				Utils.getMd5String(model.getId() + "." + model.getUserid()));
		ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, url,
				R.drawable.unknown);
		// Stores the id and the model under separate keys so both can be read back from the view
		// itself.
		this.setTag(R.id.uid, model.getId());
		this.setTag(R.id.personmodel, model);
	}

}
