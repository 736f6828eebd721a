/*
 * Fetches the student list for a filter screen from the API and publishes it as LiveData, next to
 * a loading state. The constructor starts the fetch at once. Each fetch sets LOADING, then on
 * success converts the JSON recipients into FilterItem objects, stores the list and sets SUCCESS,
 * or sets ERROR on failure.
 */
package br.com.welronor.agendatellme.viewmodels;

import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.welronor.agendatellme.entities.FilterItem;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.enums.State;
import br.com.welronor.agendatellme.fragments.FilterFragment;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.ApiHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FilterStudentsViewModel extends ViewModel {

    private final TellMeAPI mApi;
    private final Gson gson;
    private final FilterFragment.FilterConfig mFilterConfig;
    private final MutableLiveData<List<FilterItem>> mFilterStudents = new MutableLiveData<>();
    private final MutableLiveData<State> mState = new MutableLiveData<>();

    /**
     * Must be built on the main thread, because the fetch it starts calls setValue synchronously,
     * and LiveData allows setValue only on the main thread.
     */
    public FilterStudentsViewModel(FilterFragment.FilterConfig mFilterConfig) {
        this.mApi = mFilterConfig.tellmeApi;
        this.gson = new ApiHelper().getGsonInstance();
        this.mFilterConfig = mFilterConfig;
        this.fetchFilterStudents();
    }

    /**
     * Can be called again to reload. The list is replaced only on success, so after a failure
     * observers keep the previous list.
     */
    public void fetchFilterStudents() {
        this.mState.setValue(State.LOADING);

        this.mApi.get(mFilterConfig.urlLoadStudents, mFilterConfig.paramsStudents, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                // An empty body (parsed as null) is an empty list.
                ArrayList<Recipient> recipients = gson.fromJson(responseBody, new TypeToken<ArrayList<Recipient>>(){}.getType());
                if (recipients == null) recipients = new ArrayList<>();

                List<FilterItem> items;
                // Streams need API level 24; older devices take the loop, which builds the same
                // items in the same order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    items = recipients.stream().map(r -> new FilterItem(r.id, r.name))
                            .collect(Collectors.toCollection(ArrayList::new));
                } else {
                    items = new ArrayList<>();
                    for(Recipient r : recipients)
                        items.add(new FilterItem(r.id, r.name));
                }

                // The list is set before SUCCESS, so an observer reacting to SUCCESS already sees
                // the new items.
                mFilterStudents.setValue(items);
                mState.setValue(State.SUCCESS);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                mState.setValue(State.ERROR);
            }
        });
    }

    /**
     * Returned as read-only LiveData so only this class can push values.
     */
    public LiveData<List<FilterItem>> getFilterStudents() {
        return mFilterStudents;
    }

    public LiveData<State> getState() {
        return mState;
    }
}
