package ru.pelrera.refresh.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * WorkManager worker whose doWork always returns failure. WorkManager therefore never retries it,
 * and work chained after it fails too.
 */
public class MachineConnector extends Worker {

    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public MachineConnector(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data.Builder data = new Data.Builder();

        return Result.failure();
    }
}
