package app.keyboard;

import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that the service launches for one analysis. It runs analyzeSentence, which
 * suspends while the request is on its way, and resumes here when the outcome is back.
 */
public final class AnalyzeSentence extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DicteeKeyboardService service;
    public final String text;
    public int label;

    public AnalyzeSentence(DicteeKeyboardService service, String text, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.text = text;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((AnalyzeSentence) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new AnalyzeSentence(service, text, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // Label 1 is where the coroutine resumes once analyzeSentence has suspended.
                this.label = 1;
                if (AnalyzeSentenceKt.analyzeSentence(service, text, this) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
