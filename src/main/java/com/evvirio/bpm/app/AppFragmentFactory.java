/*
 * Maps an AppItem's type string to a new fragment and packs the item and its display fields into
 * that fragment's arguments. Matching is exact and case-sensitive, so several types list both
 * capitalized and lowercase spellings, and "News" and "news" lead to different fragments. An
 * unrecognized type yields null and builds no arguments. The factory holds no state beyond its
 * lazily created singleton.
 */
package com.evvirio.bpm.app;

import android.os.Bundle;

import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.daily.fragment.DailyInitialFragment_;
import com.evvirio.bpm.feed.fragment.FeedListFragment_;
import com.evvirio.bpm.lore.fragment.LrFragment_;
import com.evvirio.bpm.main.fragment.ContactsFragment_;
import com.evvirio.bpm.main.fragment.LauncherFragment_;
import com.evvirio.bpm.main.fragment.MainMoreFragment_;
import com.evvirio.bpm.main.fragment.NavWorkFragment_;
import com.evvirio.bpm.main.fragment.PersonalFragment_;
import com.evvirio.bpm.main.fragment.PortalFragment_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.news.fragment.NewsBPMFragment_;
import com.evvirio.bpm.news.fragment.NewsDetailFragment_;
import com.evvirio.bpm.news.fragment.NewsListFragment_;
import com.evvirio.bpm.notify.fragment.NotifyFragment_;
import com.evvirio.bpm.object.fragment.ExPageFragment_;
import com.evvirio.bpm.object.fragment.ObjectFragment_;
import com.evvirio.bpm.object.fragment.ReportFragment_;
import com.evvirio.bpm.pfm.fragment.PfmFragment_;
import com.evvirio.bpm.qr.fragment.BpmWebView_;
import com.evvirio.bpm.qr.fragment.WebFragment_;
import com.evvirio.bpm.react.ReactViewFragment_;
import com.evvirio.bpm.schedule.fragment.ScheListFragment_;
import com.evvirio.bpm.sign.SigningFrag_;
import com.evvirio.bpm.workflow.fragment.WorkFlowFragment_;

public class AppFragmentFactory {
	private static AppFragmentFactory one;

	/**
	 * Lazy creation is unsynchronized, so concurrent first calls may each build an instance. The
	 * factory has no instance fields, so every instance behaves the same.
	 */
	public static AppFragmentFactory getInstance() {
		if (one == null) {
			one = new AppFragmentFactory();
		}
		return one;
	}

	private AppFragmentFactory() {
	}

	public BaseFragment createFragment(AppItem model) {
		// Defaults isalone to false.
		return createFragment(model,false);
	}
	
	public BaseFragment createFragment(AppItem model,boolean isalone) {
		BaseFragment fragment=null;
		Bundle bundle=new Bundle();
		// A null type throws on the first equals call.
		String type = model.getType();
		if(type.equals("Launcher")){
            fragment = new LauncherFragment_();
            // Only the Launcher type also gets the item's toString form under "maininfo", in
            // addition to the common arguments added below.
            bundle.putString("maininfo",model.toString());
        }
		else if(type.equals("Notification")||type.equals("notification")){
			fragment = new NotifyFragment_();
		}
		else if(type.equals("$MoreAppItem")){
			fragment = new MainMoreFragment_();
		}
		else if(type.equals("News")||type.equals("lbNews")){
			fragment = new NewsListFragment_();
		}
		else if(type.equals("News_detail")||type.equals("news_detail")){
			// Built through its builder instead of a constructor; any arguments the builder set
			// are replaced by the bundle passed to setArguments below.
			fragment = NewsDetailFragment_.builder().build();
		}
		else if(type.equals("Feed")||type.equals("feed")){
			fragment = new FeedListFragment_();
			
		}
		else if(type.equals("Workflow")||type.equals("workflow")){
			fragment = new WorkFlowFragment_();
		}
		else if(type.equals("Object")||type.equals("object")){
			fragment = new ObjectFragment_();
		}
		else if(type.equals("WebView")||type.equals("webView")){
			fragment = new WebFragment_();
		}
		else if(type.equals("ExPage")||
				type.equals("Chart")||
				type.equals("lbChart")||
				type.equals("exPage")){
			// "Chart" and "lbChart" share the extension-page fragment with "ExPage" and "exPage".
			fragment = new ExPageFragment_();
		}else if(type.equals("Report")||type.equals("report")){
			fragment = new ReportFragment_();
		}
		else if(type.equals("React")||type.equals("ReactNavigator") || type.equals("reactNative")){
			fragment = new ReactViewFragment_();
		} else if(type.equals("signingIn")) {
			fragment = new SigningFrag_();
		} else if(type.equals("mine")) {
			fragment = new PersonalFragment_();
		}else if(type.equals("work")) {
			fragment = new NavWorkFragment_();
		}else if(type.equals("portal")) {
			fragment = new PortalFragment_();
		}else if(type.equals("contacts")){
			fragment = new ContactsFragment_();
		}else if(type.equals("schedule")){
				fragment = new ScheListFragment_();
		}else if(type.equals("news")){
				fragment = new NewsBPMFragment_();
		}else if(type.equals("knowledge")){
				fragment = new LrFragment_();
		} else if(type.equals("workReport")){
				fragment = new DailyInitialFragment_();
		} else if(type.equals("bpmWebView")){
				fragment = new BpmWebView_();
		} else if(type.equals("performance")){
				fragment = new PfmFragment_();
		}

		// Common arguments are attached only when a type matched. The item goes in as a Parcelable
		// under "appitem", with its describe text as "title", its object name and the isalone
		// flag.
		if(fragment!=null){
			bundle.putParcelable("appitem", model);
			bundle.putString("title", model.getDescribe());
			bundle.putString("objectName", model.getObjectName());
			bundle.putBoolean("isalone", isalone);
			// Flag 10 adds "backpress" set to true. For any other flag the key is absent rather
			// than false.
			if(model.getFlag() == 10){
				bundle.putBoolean("backpress" , true);
			}
			fragment.setArguments(bundle);
		}
		
		// Null for an unknown type, so callers must check before using the fragment.
		return fragment;
	}
}
